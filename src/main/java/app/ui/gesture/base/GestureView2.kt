package app.ui.gesture.base

import app.ui.holder.Bindable

interface GestureView2 : Bindable
{
    fun showMessage(message: String)

    // Takes a string resource id, unlike showMessage, which takes text.
    fun showProgress(resId: Int)

    fun showErrorResource(stringResourceId: Int): Unit

    fun showGestureInput()

    fun hideProgress()

    fun setInputEnabled(enabled: Boolean)

    fun onLoginSuccess()

    fun showSuccess()
}
