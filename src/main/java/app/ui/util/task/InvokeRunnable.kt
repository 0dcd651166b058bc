/*
 * Adapts a Kotlin lambda to Runnable, invoking it on each run.
 */
package app.ui.util.task

class InvokeRunnable(val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
