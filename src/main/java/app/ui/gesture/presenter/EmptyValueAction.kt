/*
 * Rx onNext callback that discards each item, null included.
 */
package app.ui.gesture.presenter
import rx.functions.Action1


object EmptyValueAction : Action1<Any?> {
    override fun call(t: Any?) { }
}
