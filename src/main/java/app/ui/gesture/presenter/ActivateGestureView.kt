package app.ui.gesture.presenter

import app.ui.gesture.base.GestureView2

interface ActivateGestureView : GestureView2 {
        /**
         * Invoked by ActivateGesturePresenter as the final callback of its request chain.
         */
        fun onFinished()
}
