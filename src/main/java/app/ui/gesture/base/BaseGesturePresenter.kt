package app.ui.gesture.base

import app.ui.gesture.StatusCallback
import app.ui.holder.Bindable
import app.ui.holder.SubscribingHolder

abstract class BaseGesturePresenter<T : BaseGestureView> : SubscribingHolder<T>(), StatusCallback {

    /**
     * Every bind calls showInfoText on the bound view at once, before any presenter work runs.
     */
    override fun set(bindable: Bindable) {
        item = bindable as T
        (bindable as BaseGestureView).showInfoText()
    }

    /**
     * Receives the entered PIN; the default implementation ignores it.
     */
    open fun checkPin(pin: String) {}

    abstract fun getInfoText(): String
}
