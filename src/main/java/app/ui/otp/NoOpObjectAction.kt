/*
 * Shared do-nothing Action1 for any value, null included; NO_OP is its only instance.
 */
package app.ui.otp
import rx.functions.Action1


class NoOpObjectAction private constructor() : Action1<Any?> {
    override fun call(value: Any?) {
        // no op by design
    }

    companion object {
        val NO_OP = NoOpObjectAction()
    }
}
