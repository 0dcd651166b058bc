package app.ui.gesture

/**
 * Callbacks for dismissal and for picking an environment by name and number.
 */
interface StatusCallback {
    fun onDismissed()

    fun onEnvironmentSelected(environment: String, number: Int)
}
