/*
 * Flattens a list of groups into one RecyclerView list of group header rows and child rows.
 * GroupList maps each flat position to a group index, a child index and a row type, and item
 * count, view type and binding all go through that mapping. The per-group expanded flags in
 * groupList are the shared state. toggleGroup flips them and, only while helper.listener is set,
 * reports the child rows that were inserted or removed. View holders are inner classes of
 * MenuAdapter, so rows can only be created when the adapter instance is a MenuAdapter.
 */
package app.ui.expandable2

import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lordador.securityapp.R
import app.ui.expandable.TitleParcel
import app.ui.expandable.MenuAdapter
import app.ui.expandable2.viewholder.ChildViewHolder
import app.ui.expandable2.viewholder.GroupViewHolder
import app.ui.expandable2.model.ExpandableGroup
import com.expandable.recyclerview.list.GroupList
import com.expandable.recyclerview.listener.ChangeNotifier
import com.expandable.recyclerview.listener.ItemToggleListener

abstract class ExpandableAdapter<GVH: GroupViewHolder, CVH: ChildViewHolder>(groups: List<ExpandableGroup>): RecyclerView.Adapter<RecyclerView.ViewHolder>(), ChangeNotifier, ItemToggleListener {

    /**
     * Holds both the groups and the per-group expanded flags that every method below reads.
     */
    val groupList = GroupList(groups)
    /**
     * toggleGroup sends change notifications only while this helper's listener is non-null.
     */
    val helper = GroupToggler(groupList, this)

    /**
     * The row total is the sum of each group's visible rows. For example, if two groups report 1
     * and 4, the list has 5 rows.
     */
    override fun getItemCount(): Int {
        var count = 0
        for(i in 0 until groupList.groups.size) {
            count += groupList.visibleCount(i)
        }
        return count
    }

    /**
     * Yields 1 for a child row or 2 for a header row, which are the only types onCreateViewHolder
     * accepts. Any other value makes it throw.
     */
    override fun getItemViewType(position: Int): Int {
        return groupList.getPosition(position).type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val groupPosition = groupList.getPosition(position)
        val group = groupList.groups[groupPosition.groupIndex]
        val type = groupPosition.type

        // 1 = child row, 2 = group header row
        when(type) {
            1 -> {
                // These casts rely on onCreateViewHolder having built the holder for the same
                // type.
                val childHolder = holder as MenuAdapter.TextViewHolder
                val menuItem = group.items.get(groupPosition.childIndex) as TitleParcel
                childHolder.titleView.text = Html.fromHtml(menuItem.title)
            }
            2 -> {
                val groupHolder = holder as MenuAdapter.ParentViewHolder
                groupHolder.titleView.text = group.title
                // Only a header at flat position 0 hides its divider, so the top of the list has
                // no line above it.
                groupHolder.dividerView.visibility = if(position == 0) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when(viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.expandable_group_text, parent, false)
                // The inner-class holder needs a MenuAdapter as its outer instance, and the cast
                // throws for any other subclass.
                return (this as MenuAdapter).TextViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.expandable_group_title, parent, false)
                val parentViewHolder = (this as MenuAdapter).ParentViewHolder(view)
                parentViewHolder.adapter = this

                return parentViewHolder
            }
            else -> {
                throw IllegalArgumentException("viewType is not valid")
            }
        }
    }

    /**
     * Flips the expanded flag of the group that owns the given flat position. The flag changes
     * even when no listener is set, so later counts and mappings follow it.
     */
    override fun toggleGroup(position: Int): Boolean {
        val groupPosition = groupList.getPosition(position)
        val wasExpanded = groupList.expanded[groupPosition.groupIndex]

        if(wasExpanded) {
            groupList.expanded[groupPosition.groupIndex] = false

            helper.listener?.let {
                var offset = 0
                // The offset is the number of flat rows before this group's header. Only earlier
                // groups are summed, so the flag flipped above does not affect it. For example,
                // earlier groups with 1 and 4 rows give offset 5, and the children then start at
                // 6.
                for(i in 0 until groupPosition.groupIndex) {
                    offset += groupList.visibleCount(i)
                }

                // children start right after the group header
                val positionStart = offset + 1
                // This is the group's child count. An empty group sends no notification.
                val itemCount = groupList.groups[groupPosition.groupIndex].itemCount()
                if(itemCount > 0) {
                    (it as ExpandableAdapter<*, *>).notifyItemRangeRemoved(positionStart, itemCount)
                }
            }
        }
        else {
            groupList.expanded[groupPosition.groupIndex] = true

            helper.listener?.let {
                // The same offset is computed as in the collapse branch.
                var offset = 0
                for(i in 0 until groupPosition.groupIndex) {
                    offset += groupList.visibleCount(i)
                }

                val positionStart = offset + 1
                val itemCount = groupList.groups[groupPosition.groupIndex].itemCount()
                if(itemCount > 0) {
                    (it as ExpandableAdapter<*, *>).notifyItemRangeInserted(positionStart, itemCount)
                }
            }
        }

        // Returns the state before the toggle, so true means the group has just collapsed.
        return wasExpanded
    }
}
