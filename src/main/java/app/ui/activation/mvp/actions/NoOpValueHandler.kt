/*
 * Value callback that discards each emitted value, with the same empty body as NoOpHandler.
 */
package app.ui.activation.mvp.actions

import rx.functions.Action1

internal object NoOpValueHandler : Action1<Any> {
    override fun call(r: Any?) {
        // ignore
    }
}
