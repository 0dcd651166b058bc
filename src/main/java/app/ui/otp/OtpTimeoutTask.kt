/*
 * When the OTP timer fires on its background thread, posts a timeout dialog to the main thread;
 * nothing shows if the view was cleared first.
 */
package app.ui.otp

import android.os.Handler
import android.os.Looper
import app.shared.SharedContext
import com.lordador.securityapp.R
import java.util.TimerTask

class OtpTimeoutTask(val presenter: OtpRequestPresenter) : TimerTask() {
    override fun run() {
        Handler(Looper.getMainLooper()).post {
            presenter.item
                ?.showDialog(SharedContext.getString(R.string.otp_heading), SharedContext.getString(R.string.otp_request_timeout))
        }
    }
}
