package app.ui.gesture.presenter

import app.ui.gesture.base.BaseGestureView

interface ChangeGestureView : BaseGestureView {
    /**
     * Extra hook beyond BaseGestureView for showing the setup screen.
     */
    fun showSetupScreen()
}
