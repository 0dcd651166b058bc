/*
 * View contract shared by gesture screens, which presenters call for progress, messages, PIN input
 * and results.
 */
package app.ui.gesture.base

import app.ui.holder.Bindable

interface BaseGestureView : Bindable
{
    fun showMessage(message: String)

    fun showProgress(resId: Int)

    fun showErrorResource(stringResourceId: Int)

    fun showPinInput()

    fun hideProgress()

    fun setInputEnabled(enabled: Boolean)

    fun showInfoText()

    fun showSuccess()
}
