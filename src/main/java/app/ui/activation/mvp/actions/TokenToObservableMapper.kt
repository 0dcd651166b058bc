package app.ui.activation.mvp.actions

import rx.Observable
import rx.functions.Func1

/**
 * Chains to a prepared observable once a token arrives.
 */
internal class TokenToObservableMapper(private val observable: Observable<Any>) : Func1<Any, Observable<Any>> {
    override fun call(token: Any?): Observable<Any> {
        // the token itself is not used
        return observable
    }
}
