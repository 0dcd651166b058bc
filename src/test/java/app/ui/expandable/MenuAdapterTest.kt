/*
 * These tests check how MenuAdapter expands and collapses groups. The adapter sits in a real
 * RecyclerView, header rows are clicked, and the view is laid out again after each click so
 * holders exist for the new positions. The item count is the number of groups plus the children of
 * the open group. The second test shows that opening a group closes the one that was open before,
 * which groupList.expanded reflects.
 */
package app.ui.expandable

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.View
import app.ui.expandable2.model.ExpandableGroup
import com.lordador.securityapp.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MenuAdapterTest {

    @Test
    fun clickOnHeaderExpandsAndCollapsesItsGroup() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val adapter = MenuAdapter(listOf(
                ExpandableGroup("First", listOf(TitleParcel("one"), TitleParcel("two"))),
                ExpandableGroup("Second", listOf(TitleParcel("three")))))
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(recyclerView)
        // All groups are collapsed, so there is one row per group: 2 groups give 2 rows.
        assertEquals(2, adapter.itemCount)

        // Clicking First's header inserts its two children after it, giving the rows First, one,
        // two, Second, so 2 + 2 = 4.
        recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        layout(recyclerView)
        assertEquals(4, adapter.itemCount)
        // Row 2 is First's second child and row 3 the next header. The casts also check each row's
        // view holder type.
        val child = recyclerView.findViewHolderForAdapterPosition(2) as MenuAdapter.TextViewHolder
        assertEquals("two", child.titleView.text.toString())
        val second = recyclerView.findViewHolderForAdapterPosition(3) as MenuAdapter.ParentViewHolder
        assertEquals("Second", second.titleView.text.toString())

        // A second click on the same header closes the group, leaving 2 rows again.
        recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        layout(recyclerView)
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun openingAGroupClosesTheOneOpenBefore() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val adapter = MenuAdapter(listOf(
                ExpandableGroup("First", listOf(TitleParcel("one"), TitleParcel("two"))),
                ExpandableGroup("Second", listOf(TitleParcel("three"))),
                ExpandableGroup("Third", listOf(TitleParcel("four")))))
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        layout(recyclerView)

        // Each click is followed by a layout so the rows for the next click are bound.
        fun click(row: Int) {
            recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            layout(recyclerView)
        }
        // First, then Second (row 3 below First's two children), then Third (row 3 once First closed).
        click(0)
        click(3)
        click(3)
        // Only Third is open, giving the rows First, Second, Third, four, so 3 + 1 = 4.
        assertEquals(listOf(false, false, true), adapter.groupList.expanded.toList())
        assertEquals(4, adapter.itemCount)
        // First again, above the open one.
        click(0)
        // Clicking First at row 0 opens it and closes Third.
        assertEquals(listOf(true, false, false), adapter.groupList.expanded.toList())
    }

    /**
     * Exact 480 × 800 specs give the view a real area to lay rows into. Rows outside that area
     * would get no holder to look up.
     */
    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }
}
