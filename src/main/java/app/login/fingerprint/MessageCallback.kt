package app.login.fingerprint

import rx.functions.Action1

/**
 * Ignores the result and shows the message given at construction.
 */
class MessageCallback(val presenter: FingerprintLoginPresenter, val message: String?) : Action1<Any?> {
    override fun call(result: Any?) {
        presenter.item?.showInfo(message)
    }
}
