package app.ui.gesture

/**
 * Callbacks of GestureView: a pattern was cleared, or one was drawn, as a string with its length.
 */
interface StatusCallback {
    fun onGestureCleared()

    fun onGestureDrawn(gesture: String, length: Int)
}
