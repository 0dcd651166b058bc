/*
 * Value callback that discards any result, null included, doing nothing.
 */
package app.ui.activation.mvp.actions

import rx.functions.Action1

internal object NoOpHandler : Action1<Any> {
    override fun call(r: Any?) {

    }
}
