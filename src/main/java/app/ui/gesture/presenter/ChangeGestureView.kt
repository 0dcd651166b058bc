package app.ui.gesture.presenter

import app.ui.gesture.base.GestureView2

interface ChangeGestureView : GestureView2 {
    /**
     * Extra hook beyond GestureView2 for showing the setup screen.
     */
    fun showSetupScreen()
}
