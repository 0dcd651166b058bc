/*
 * Shared do-nothing Action0; the private constructor makes NO_OP its only instance.
 */
package app.ui.otp
import rx.functions.Action0


class NoOpAction private constructor() : Action0 {
    override fun call() {
        // no op by design
    }

    companion object {
        val NO_OP = NoOpAction()
    }
}
