/*
 * Rx onNext callback that discards each item it receives.
 */
package app.ui.gesture.presenter
import rx.functions.Action1


object EmptyResultAction : Action1<Any> {
    override fun call(t: Any?) { }
}
