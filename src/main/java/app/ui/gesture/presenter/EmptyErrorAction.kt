package app.ui.gesture.presenter

import k.n.b_2

/**
 * Used as the first callback of the plain gesture validation.
 */
object EmptyErrorAction : b_2<Any> {
    override fun call(t: Any?) { }
}
