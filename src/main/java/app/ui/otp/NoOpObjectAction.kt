package app.ui.otp

import k.n.b_2

/**
 * Shared result handler that ignores its value, including null.
 */
class NoOpObjectAction private constructor() : b_2<Any?> {
    override fun call(`object`: Any?) {
        // no op by design
    }

    companion object {
        /**
         * Holds no state, so one instance serves every caller.
         */
        val NO_OP = NoOpObjectAction()
    }
}
