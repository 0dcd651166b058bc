package app.ui.gesture.presenter

import k.n.b_2

/**
 * Discards whatever value it receives, null included.
 */
object EmptyResultAction : b_2<Any> {
    override fun call(t: Any?) { }
}
