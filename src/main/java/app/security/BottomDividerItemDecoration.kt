/*
 * Reserves and paints a bottom divider for each list row; getItemOffsets supplies the space that
 * onDraw fills.
 */
package app.security

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Draws the divider below every item of a vertical list and leaves room for it. A null divider
 * draws nothing.
 */
class BottomDividerItemDecoration(private val divider: Drawable?) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom offset is set, equal to the divider's height, so rows move apart by
        // exactly what onDraw paints.
        outRect.set(0, 0, 0, divider?.intrinsicHeight ?: 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The divider starts below the child's bottom margin, so bottom 200 and margin 8 give
            // top 208.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(canvas)
        }
    }
}
