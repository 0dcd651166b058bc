/*
 * Drives a RecyclerView menu made of a header row, a footer row and, between them, the entries of
 * visibleItems, which starts as a copy of items. Parents expand when ExpandClickListener splices
 * their children into visibleItems, and collapse through removeChildren. expandedParent and
 * expandedPosition track the one open parent, selectedItem and selectedPosition the highlighted
 * row, and currentItem the bold entry. Each adapter position is one more than its visibleItems
 * index because of the header. Click listeners change this shared state and then issue the notify
 * calls that make onBindViewHolder redraw the affected rows.
 */
package app.ui.menu

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.config.environments.ServerConfig
import app.shared.SharedContext
import app.security.DividerAdapter
import app.security.DividerViewHolder
import com.lordador.securityapp.R
import com.lordador.securityapp.app.ui.menu.MenuFragment

class MenuListAdapter(var items: Array<MenuListItem>, var callback: MenuFragment.OnMenuItemClickListener, context: Context)
    : DividerAdapter<MenuListAdapter.MenuViewHolder>() {
    /**
     * View types for child rows, the header and the footer; parent and plain rows use the base
     * adapter's type instead.
     */
    val TYPE_CHILD = 1
    val TYPE_HEADER = 2
    val TYPE_FOOTER = 3

    /**
     * The parent whose children are currently in visibleItems and its bind-time adapter position;
     * the position is -1 before any expansion.
     */
    var expandedParent: MenuListItem? = null
    var expandedPosition = -1
    /**
     * The row drawn as selected and its adapter position; -1 means nothing has been selected yet,
     * so no earlier row needs refreshing.
     */
    var selectedItem: MenuListItem? = null
    var selectedPosition = -1
    var fromChild: Boolean = false

    class MenuViewHolder(view: View): DividerViewHolder(view) {
        lateinit var title: TextView
        lateinit var arrow:ImageView
        lateinit var icon:ImageView
    }

    /**
     * Rows between header and footer; children are inserted into and removed from this list, never
     * from items.
     */
    val visibleItems: ArrayList<MenuListItem> = ArrayList(items.asList()) // copy
    /**
     * Entry drawn in bold; it starts as the first item, so an empty items array throws here.
     */
    var currentItem: MenuListItem? = items[0]

    /**
     * Every item followed by its children, whether or not the parent is expanded, so a child can
     * be found by id while its parent is collapsed.
     */
    val menuItemsWithChildren: List<MenuListItem>
        get() = items.flatMap { if (it is ParentMenuItem) listOf(it) + it.children else listOf(it) }

    /**
     * Adds the header and footer rows; e.g. 4 visible entries give 6 rows, with the footer at 5.
     */
    override fun getItemCount(): Int {
        return visibleItems.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        } else if (position == itemCount - 1) {
            return TYPE_FOOTER
        } else {
            // Shifts past the header: position 1 reads visibleItems[0].
            val item = visibleItems[position - 1]
            return if (item is ChildMenuItem) {
                TYPE_CHILD
            } else {
                super.getItemViewType(position)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as MenuViewHolder

        // Every row, header and footer included, gets its divider bound first.
        super.bindDivider(h, position)

        val type = getItemViewType(position)
        if (type == TYPE_HEADER) {
            // no-op
        } else if (type == TYPE_FOOTER) {
            // no-op
        } else if (type == TYPE_CHILD) {
            val item = visibleItems[position - 1]
            // Bold only when this is currentItem and its expanded flag is set; the typeface is
            // always reset, so a recycled holder loses an earlier bold.
            if (item == currentItem && item.expanded) {
                h.title.setTypeface(null, Typeface.BOLD)
                h.title.text = item.title
            } else {
                h.title.setTypeface(null, Typeface.NORMAL)
                h.title.text = item.title
            }

            h.itemView.setOnClickListener(ChildClickListener(this, item))
        } else {
            val item = visibleItems[position - 1]
            // Recomputed on every bind, which is why refreshSelection and the notify calls are
            // enough to move the selection.
            h.itemView.isSelected = selectedItem == item
            if (item == currentItem && item.expanded) {
                h.title.text = item.title
                h.title.setTypeface(null, Typeface.BOLD)
            } else {
                h.title.text = item.title
                h.title.setTypeface(null, Typeface.NORMAL)
            }

            if (item is ParentMenuItem) {
                if (!item.children.isEmpty()) {
                    h.arrow.visibility = View.VISIBLE
                    // Only the expanded parent's arrow is turned to 90 degrees; animating on each
                    // bind turns it back once the parent collapses.
                    if (item != expandedParent) {
                        h.arrow.animate().rotation(0.0f)
                    } else {
                        h.arrow.animate().rotation(90.0f)
                    }
                } else {
                    h.arrow.visibility = View.GONE
                }
            } else {
                h.arrow.visibility = View.GONE
            }

            // A zero iconRes leaves the ImageView with whatever image it already had.
            if (item.iconRes > 0) h.icon.setImageResource(item.iconRes)
            // Highlighted entries tint title, icon and arrow with the accent colour. Others get
            // the dark text colour and have both tints cleared, so a recycled holder does not keep
            // them.
            if (item.highlighted) {
                val color = SharedContext.getSharedContext().resources.getColor(R.color.colorAccent)
                h.title.setTextColor(color)
                h.icon.setColorFilter(color)
                h.arrow.setColorFilter(color)
            } else {
                val color = SharedContext.getSharedContext().resources.getColor(R.color.menu_dark_text)
                h.title.setTextColor(color)
                h.icon.clearColorFilter()
                h.arrow.clearColorFilter()
            }

            // Parents toggle expansion using the position they were bound at; other entries are
            // reported as chosen through ItemClickListener.
            if (item is ParentMenuItem) {
                h.itemView.setOnClickListener(ExpandClickListener(this, item, position, h))

            } else {
                h.itemView.setOnClickListener(ItemClickListener(this, item, h))
            }
        }
    }

    /**
     * Inflates each layout into root with attachToRoot true, so inflate returns root and
     * findViewById searches it, while the holder wraps parent. Header and footer holders leave
     * title, arrow and icon uninitialised, and child holders leave arrow and icon. This matches
     * what onBindViewHolder touches for each type; reading any other field throws.
     */
    override fun createItemHolder(parent: ViewGroup, root: ViewGroup, viewType: Int): MenuViewHolder {
        val holder: MenuViewHolder
        if (viewType == TYPE_HEADER) {
            LayoutInflater.from(parent!!.context).inflate(R.layout.menu_header, root, true)
            holder = MenuViewHolder(parent)

        } else if (viewType == TYPE_FOOTER) {
            val view = LayoutInflater.from(parent!!.context).inflate(R.layout.menu_footer, root, true)
            val textView = view.findViewById<TextView>(R.id.menu_header_footertext)
            // Footer text is the version name, " B-" and the version code. Outside test mode, the
            // selected server's normalized host follows in parentheses. If the package can't be
            // found, the text is empty.
            val version = try {
                val pInfo = SharedContext.getSharedContext().packageManager.getPackageInfo(SharedContext.getSharedContext().packageName, 0)
                val versionName = pInfo.versionName + " B-" + pInfo.versionCode
                if (ServerConfig.isTestMode)
                    versionName
                else
                    versionName + " (" + ServerConfig.instance.selectedServer!!.getNormalizedHost() + ")"
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }

            textView.text = version
            holder = MenuViewHolder(parent)
        } else if (viewType == TYPE_CHILD) {
            val view = LayoutInflater.from(parent!!.context).inflate(R.layout.menu_child, root, true)
            holder = MenuViewHolder(parent)
            holder.title = view.findViewById(R.id.menu_child_title)
        } else {
            val view = LayoutInflater.from(parent!!.context).inflate(R.layout.menuitem, root, true)
            holder = MenuViewHolder(parent)
            holder.title = view.findViewById(R.id.menuitem_title)
            holder.icon = view.findViewById(R.id.menuitem_icon)
            holder.arrow = view.findViewById(R.id.menuitem_arrow)
        }

        return holder
    }

    /**
     * Expects an expanded parent, since the cast throws when expandedParent is null;
     * expandedPosition is left as it was.
     */
    fun collapseExpandedParent() {
        removeChildren(expandedParent as ParentMenuItem, expandedPosition)
        expandedParent = null
    }

    /**
     * Rebinds the row at position, so its selected state follows selectedItem again.
     */
    fun refreshSelection(position: Int) {
        notifyItemChanged(position)
    }

    /**
     * Removes the parent's children from visibleItems, then reports the rows after parentPosition
     * as removed and the parent row as changed, so its arrow turns back. For example, a parent at
     * position 3 with 2 children removes rows 4 and 5 and rebinds row 3.
     */
    fun removeChildren(item: ParentMenuItem, parentPosition: Int) {

        val children = item.children
        if (!children.isEmpty()) {
            // MenuListItem overrides neither equals nor hashCode, so the set matches the child
            // objects themselves, and removeAll drops each one wherever it sits.
            val set = HashSet<ChildMenuItem>()
            children.toCollection(set)
            visibleItems.removeAll(set)
        }

        val size = item.children.size
        // The removal is reported even for an empty child array, then with a count of 0.
        notifyItemRangeRemoved(parentPosition + 1, size)
        notifyItemRangeChanged(parentPosition, 1)
    }

}
