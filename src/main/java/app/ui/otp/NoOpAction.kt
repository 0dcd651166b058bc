package app.ui.otp

import k.n.a_2

/**
 * Shared completion action that does nothing.
 */
class NoOpAction private constructor() : a_2 {
    override fun call() {
        // no op by design
    }

    companion object {
        /**
         * Holds no state, so one instance serves every caller.
         */
        val NO_OP = NoOpAction()
    }
}
