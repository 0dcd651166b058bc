package com.lordador.securityapp.app.ui.authentication.gesture.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lordador.securityapp.R

/**
 * A 3x3 pattern lock. The user draws a path through the dots; every dot the finger enters is added
 * once, in order. Moving in a straight line over a dot that lies between two others adds it too.
 * The listener hears when a pattern starts, every time it grows, when it is finished (finger
 * lifted) and when it is reset.
 */
class GestureComponent : View {

    /**
     * One dot of the grid. There are exactly nine, shared by every pattern.
     */
    class Cell private constructor(val row: Int, val column: Int) {

        internal companion object {
            internal val all: List<List<Cell>> = List(SIZE) { row -> List(SIZE) { column -> Cell(row, column) } }

            internal fun of(row: Int, column: Int): Cell = all[row][column]
        }
    }

    enum class DisplayMode {
        /** The pattern is shown in the normal colors. */
        Correct
    }

    interface OnPatternListener {
        /** The first dot of a new pattern was touched. */
        fun onPatternStart()

        /** The pattern was cleared through reset(). */
        fun onPatternReset()

        /** A dot was added to the pattern in progress. */
        fun onPatternChanged(pattern: List<Cell>?)

        /** The finger was lifted: the pattern is complete. */
        fun onPatternDetected(pattern: List<Cell>?)
    }

    private val pattern = ArrayList<Cell>()
    private val selected = Array(SIZE) { BooleanArray(SIZE) }
    private var inProgress = false
    private var fingerX = 0f
    private var fingerY = 0f
    private var displayMode = DisplayMode.Correct
    private var listener: OnPatternListener? = null

    /**
     * While false, touches are ignored and the pattern shown stays as it is.
     */
    var isInputEnabled = true

    private val dotRadius = resources.getDimension(R.dimen.gesture_dot_radius)
    private val selectedDotRadius = resources.getDimension(R.dimen.gesture_selected_dot_radius)
    private val defaultSize = resources.getDimensionPixelSize(R.dimen.gesture_component_size)

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = resources.getColor(R.color.gesture_dot, context.theme)
    }
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = resources.getColor(R.color.gesture_path, context.theme)
    }
    private val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimension(R.dimen.gesture_path_width)
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = resources.getColor(R.color.gesture_path, context.theme)
    }
    private val linePath = Path()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Same as assigning isInputEnabled. (Its JVM name differs only so that it does not clash with
     * the property's setter.)
     */
    @JvmName("setInputEnabledValue")
    fun setInputEnabled(enabled: Boolean) {
        isInputEnabled = enabled
    }

    fun setOnPatternListener(listener: OnPatternListener?) {
        this.listener = listener
    }

    fun setDisplayMode(mode: DisplayMode) {
        displayMode = mode
        invalidate()
    }

    /**
     * Removes the pattern shown, without telling the listener.
     */
    fun clearPattern() {
        clearCells()
        displayMode = DisplayMode.Correct
        invalidate()
    }

    /**
     * Removes the pattern shown and tells the listener through onPatternReset.
     */
    fun reset() {
        clearPattern()
        listener?.onPatternReset()
    }

    private fun clearCells() {
        pattern.clear()
        selected.forEach { it.fill(false) }
        inProgress = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec))
    }

    // The grid is the largest centred square inside the padding.
    private val gridSide: Float
        get() = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).coerceAtLeast(0).toFloat()

    private val cellSide: Float
        get() = gridSide / SIZE

    private fun gridLeft(): Float = paddingLeft + (width - paddingLeft - paddingRight - gridSide) / 2

    private fun gridTop(): Float = paddingTop + (height - paddingTop - paddingBottom - gridSide) / 2

    private fun centerX(column: Int): Float = gridLeft() + cellSide * (column + 0.5f)

    private fun centerY(row: Int): Float = gridTop() + cellSide * (row + 0.5f)

    /**
     * The dot whose hit circle (radius: a third of a cell side) holds the point, or null.
     */
    private fun cellAt(x: Float, y: Float): Cell? {
        val side = cellSide
        if (side <= 0f) return null
        val column = ((x - gridLeft()) / side).toInt()
        val row = ((y - gridTop()) / side).toInt()
        if (x < gridLeft() || y < gridTop() || row !in 0 until SIZE || column !in 0 until SIZE) return null
        val dx = x - centerX(column)
        val dy = y - centerY(row)
        val hitRadius = side / 3
        return if (dx * dx + dy * dy <= hitRadius * hitRadius) Cell.of(row, column) else null
    }

    /**
     * Adds the dot under the point if it is not in the pattern yet, with the unused dot lying
     * halfway on the straight line from the last dot, if there is one. Returns whether the
     * pattern grew.
     */
    private fun addCellAt(x: Float, y: Float): Boolean {
        val cell = cellAt(x, y) ?: return false
        if (selected[cell.row][cell.column]) return false
        val last = pattern.lastOrNull()
        if (last != null) {
            val rowDelta = cell.row - last.row
            val columnDelta = cell.column - last.column
            if (rowDelta % 2 == 0 && columnDelta % 2 == 0) {
                val middleRow = last.row + rowDelta / 2
                val middleColumn = last.column + columnDelta / 2
                if (!selected[middleRow][middleColumn]) add(Cell.of(middleRow, middleColumn))
            }
        }
        add(cell)
        return true
    }

    private fun add(cell: Cell) {
        selected[cell.row][cell.column] = true
        pattern.add(cell)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isInputEnabled || !isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                clearPattern()
                track(event.x, event.y)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                for (i in 0 until event.historySize) track(event.getHistoricalX(i), event.getHistoricalY(i))
                track(event.x, event.y)
                return true
            }
            MotionEvent.ACTION_UP -> {
                track(event.x, event.y)
                if (inProgress) {
                    inProgress = false
                    invalidate()
                    listener?.onPatternDetected(ArrayList(pattern))
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                if (inProgress) reset()
                return true
            }
        }
        return false
    }

    private fun track(x: Float, y: Float) {
        fingerX = x
        fingerY = y
        if (addCellAt(x, y)) {
            if (!inProgress) {
                inProgress = true
                listener?.onPatternStart()
            }
            listener?.onPatternChanged(ArrayList(pattern))
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pattern.isNotEmpty()) {
            linePath.rewind()
            pattern.forEachIndexed { index, cell ->
                if (index == 0) linePath.moveTo(centerX(cell.column), centerY(cell.row))
                else linePath.lineTo(centerX(cell.column), centerY(cell.row))
            }
            if (inProgress) linePath.lineTo(fingerX, fingerY)
            canvas.drawPath(linePath, pathPaint)
        }
        for (row in 0 until SIZE) {
            for (column in 0 until SIZE) {
                if (selected[row][column]) canvas.drawCircle(centerX(column), centerY(row), selectedDotRadius, selectedPaint)
                else canvas.drawCircle(centerX(column), centerY(row), dotRadius, dotPaint)
            }
        }
    }

    private companion object {
        const val SIZE = 3
    }
}
