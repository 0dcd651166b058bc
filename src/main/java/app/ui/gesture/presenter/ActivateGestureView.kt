/*
 * Activation view that is also told when the whole save chain completes.
 */
package app.ui.gesture.presenter

import app.ui.gesture.base.BaseGestureView

interface ActivateGestureView : BaseGestureView {
        fun onFinished()
}
