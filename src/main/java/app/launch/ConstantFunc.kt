/*
 * Rx function that ignores the Token it receives and returns the Observable given to its
 * constructor on every call.
 */
package app.launch

import com.lordador.securityapp.app.data.api.model.Token
import rx.functions.Func1
import rx.Observable

internal class ConstantFunc<T, R>(private val result: Observable<*>) : Func1<Token, Observable<*>?> {

    override fun call(token: Token): Observable<*>? {
        return result
    }
}
