package app.login.fingerprint

import rx.functions.Action1

/**
 * Ignores the result and hands on the fingerprint value given at construction.
 */
class MessageCallback(val presenter: FingerprintLoginPresenter, val fingerprintValue: String?) : Action1<Any?> {
    override fun call(result: Any?) {
        presenter.item?.onFingerprintValidated(fingerprintValue)
    }
}
