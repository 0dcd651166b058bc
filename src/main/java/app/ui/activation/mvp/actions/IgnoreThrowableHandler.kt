/*
 * Error callback that swallows every throwable, null included, with no effect.
 */
package app.ui.activation.mvp.actions

import rx.functions.Action1

internal object IgnoreThrowableHandler : Action1<Throwable> {
    override fun call(throwable: Throwable?) {

    }
}
