package app.callback.action

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Hides the target [View] when the animation ends, if requested
 */
class VisibilityAnimatorListener(val hideOnEnd: Boolean, val target: View) : AnimatorListenerAdapter() {

    /**
     * With hideOnEnd false the visibility is left unchanged. GONE also removes the view from
     * layout.
     */
    override fun onAnimationEnd(animation: Animator) {
        if (hideOnEnd) {
            target.visibility = View.GONE
        }
    }
}
