package app.ui.pin

import android.view.View
import app.shared.SharedContext
import app.ui.list.click.ActivityTracker
import com.lordador.securityapp.R
import com.lordador.securityapp.app.components.pin.PinInputView

internal class ForgotPasswordClickListener(pinView: PinInputView) : View.OnClickListener {
    private val pinView = pinView

    override fun onClick(view: View) {
        if (ActivityTracker.getCurrentActivity() != null) {
            // Read a second time, so it is checked again in case it changed after the first check.
            val currentActivity = ActivityTracker.getCurrentActivity()
            if (currentActivity != null) {
                // Despite its name, this holds the link text read from resources.
                val context = pinView.resources.getString(R.string.applogin_password_forgotten_link)
                SharedContext.openLink(currentActivity, context)
            }
        }
    }
}
