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
        layout(recyclerView)
        assertEquals(2, adapter.itemCount)

        recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        layout(recyclerView)
        assertEquals(4, adapter.itemCount)
        val child = recyclerView.findViewHolderForAdapterPosition(2) as MenuAdapter.TextViewHolder
        assertEquals("two", child.titleView.text.toString())
        val second = recyclerView.findViewHolderForAdapterPosition(3) as MenuAdapter.ParentViewHolder
        assertEquals("Second", second.titleView.text.toString())

        recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        layout(recyclerView)
        assertEquals(2, adapter.itemCount)
    }

    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }
}
