package com.lordador.securityapp.app.components

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import com.lordador.securityapp.R

/**
 * A TextView that shrinks its text size until the text fits its width on its maximum number of
 * lines (one line when no maximum is set). The size set in the layout is the largest it uses; it
 * does not go below R.dimen.autofit_min_text_size.
 */
class AutofitTextView : AppCompatTextView {

    // Assigned after the super constructor, which may already set text; refit() waits for them.
    private var maxTextSize = 0f
    private var minTextSize = 0f
    private val measurePaint = TextPaint()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        maxTextSize = textSize
        minTextSize = minOf(resources.getDimension(R.dimen.autofit_min_text_size), maxTextSize)
        refit(width)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        refit(width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) refit(w)
    }

    private fun refit(viewWidth: Int) {
        if (maxTextSize <= 0f) return
        val available = viewWidth - compoundPaddingLeft - compoundPaddingRight
        if (available <= 0) return
        val content = text ?: ""
        val lines = if (maxLines in 1 until Int.MAX_VALUE) maxLines else 1

        val current = textSize
        val size = when {
            content.isEmpty() || fits(content, maxTextSize, available, lines) -> maxTextSize
            // Already the largest size that fits, to within half a pixel: keep it, so that a view
            // whose width follows its text does not shrink a little more on every layout.
            current < maxTextSize && fits(content, current, available, lines) &&
                    !fits(content, current + 0.5f, available, lines) -> current
            else -> {
                // Binary search for the largest size that fits, to a precision of half a pixel.
                var low = minTextSize
                var high = maxTextSize
                while (high - low > 0.5f) {
                    val middle = (low + high) / 2
                    if (fits(content, middle, available, lines)) low = middle else high = middle
                }
                low
            }
        }
        if (size != current) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    private fun fits(content: CharSequence, size: Float, available: Int, lines: Int): Boolean {
        measurePaint.set(paint)
        measurePaint.textSize = size
        val layout = StaticLayout.Builder.obtain(content, 0, content.length, measurePaint, available)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                .setIncludePad(includeFontPadding)
                .build()
        if (layout.lineCount > lines) return false
        for (line in 0 until layout.lineCount) {
            if (layout.getLineWidth(line) > available) return false
        }
        return true
    }
}
