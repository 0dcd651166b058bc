/*
 * Click listener that opens the password-forgotten link, read from the PIN view's resources,
 * through SharedContext.openLink. The link is opened from the activity the tracker reports as
 * current.
 */
package app.ui.pin

import android.view.View
import app.shared.SharedContext
import app.ui.list.click.ActivityTracker
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.pin.PinInputView

internal class ForgotPasswordClickListener(private val pinView: PinInputView) : View.OnClickListener {
    override fun onClick(view: View) {
        if (ActivityTracker.getCurrentActivity() != null) {
            // The tracker is read a second time here, so the value actually passed to openLink
            // gets its own null check. With no current activity, the click does nothing.
            val currentActivity = ActivityTracker.getCurrentActivity()
            if (currentActivity != null) {
                val link = pinView.resources.getString(R.string.applogin_password_forgotten_link)
                SharedContext.openLink(currentActivity, link)
            }
        }
    }
}
