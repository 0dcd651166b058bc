/*
 * Draws a thin horizontal progress bar along the top edge of the view, over a fixed-length
 * separator line. animateProgress styles both paints and then either jumps to the new value or
 * animates the public progress property toward it. Each change of progress invalidates the view,
 * and draw scales the bar by measuredWidth. targetProgress remembers the latest requested value,
 * so repeated calls with that value do not restart an animation.
 */
package com.lordador.securityapp.app.components

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.LinearInterpolator
import com.lordador.securityapp.R
import app.shared.SharedContext

class ToolbarProgressView : View
{
        constructor(context : Context) : super(context)
        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

        private val progressPaint = Paint()
        private val separatorPaint = Paint()
        private var animator : ObjectAnimator? = null
        private var targetProgress : Float = 0f

        // Animated by name through the "progress" property, so its setter must be public
        var progress : Float = 0f
                set(value)
                {
                        field = value
                        invalidate()
                }

        // Uses the densityDpi of the shared context rather than this view's resources; for example
        // 2 dp at 480 dpi gives 2 * 480 / 160 = 6 px.
        fun dpToPx(dp : Float) : Float
        {
                val metrics = SharedContext.getSharedContext().resources.displayMetrics
                return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT
        }

        fun animateProgress(newProgress : Float, animate : Boolean)
        {
                // getDimension answers pixels; dividing by the density gives back the dp that
                // dpToPx expects.
                val strokeWidthDp = context.resources.getDimension(R.dimen.toolbar_progress_view_stroke_width) / resources.displayMetrics.density

                // The paints are set up on every call, before the early returns, so they are ready
                // even when progress does not change.
                progressPaint.isAntiAlias = true
                progressPaint.color = resources.getColor(R.color.colorAccent)
                progressPaint.strokeWidth = dpToPx(strokeWidthDp)
                progressPaint.style = Paint.Style.STROKE
                progressPaint.strokeCap = Paint.Cap.ROUND

                separatorPaint.isAntiAlias = true
                separatorPaint.color = resources.getColor(R.color.activation_toolbar_progress_view_separator)
                separatorPaint.strokeWidth = dpToPx(strokeWidthDp)
                separatorPaint.style = Paint.Style.STROKE

                if (newProgress == progress)
                        return
                if (newProgress == targetProgress)
                        return
                // A request for 0 is always ignored, so this method never moves the bar back to
                // empty.
                if (newProgress == 0f)
                        return

                // Cancelling leaves progress at its current in-between value, which the new
                // animation then takes as its start.
                animator?.cancel()
                targetProgress = newProgress

                if (animate)
                {
                        val holder = PropertyValuesHolder.ofFloat("progress", progress, newProgress)
                        val animator = ObjectAnimator.ofPropertyValuesHolder(this, holder)
                        this.animator = animator

                        animator.interpolator = LinearInterpolator()
                        animator.start()
                }
                else
                {
                        progress = newProgress
                }
        }

        override fun draw(canvas : Canvas)
        {
                super.draw(canvas)
                canvas.drawLine(0f, 0f, 200f, 0f, separatorPaint)
                // progress is multiplied by the width, so 0.5 on a 1080 px wide view draws to 540
                // px. This line is drawn after the separator and lies over it.
                canvas.drawLine(0f, 0f, measuredWidth * progress, 0f, progressPaint)
        }
}
