package app.launch

import com.lordador.securityapp.app.data.api.model.Token
import k.e_2
import rx.functions.Func1

/**
 * Ignores the token and always returns the value given at construction.
 */
internal class ConstantFunc<T, R>(result: e_2<*>) : Func1<Token, e_2<*>?> {
    private val result = result

    override fun call(token: Token): e_2<*>? {
        return result
    }
}
