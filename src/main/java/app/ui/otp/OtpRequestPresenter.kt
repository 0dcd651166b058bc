package app.ui.otp

import com.squareup.otto.Subscribe
import android.os.Handler
import android.os.Looper
import app.ui.holder.Bindable
import app.ui.holder.SubscribingHolder
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.NotificationType
import com.lordador.securityapp.app.data.api.model.PushNotification
import com.lordador.securityapp.app.data.api.model.RequestOTP
import com.lordador.securityapp.app.data.api.model.UserInfo
import java.util.Timer
import java.util.TimerTask
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Requests an OTP for fingerprint; the OTP itself arrives later as a push notification.
 */
class OtpRequestPresenter(var fingerprint: String) : SubscribingHolder<OtpView>() {

    var pushNotification: PushNotification? = null

    var timeoutTask: TimerTask? = null
    var timer: Timer? = null

    override fun set(bindable: Bindable) {
        this.item = bindable as OtpView

        // Throws if the bound item is not an OtpView.
        val otpView = item as OtpView
        otpView.showProgress()

        // The fingerprint is always sent with the FingerPrint authentication mode.
        val otpRequest = RequestOTP(fingerprint, UserInfo.AuthenticationMode.FingerPrint.value)
        val request = ServiceFactory.getServiceFactory().bawagService.requestOTP(otpRequest)

        // Cancels a task from an earlier bind so it cannot show a second timeout dialog.
        timeoutTask?.cancel()
        timer?.cancel()

        // shows a timeout dialog unless an OTP push notification arrives within 30 seconds
        val task = OtpTimeoutTask(this)
        // A new non-daemon timer thread is started per bind and ended by clear or the next bind;
        // 30000 ms is 30 seconds.
        timer = Timer("OTPRequests", false)
        timer?.schedule(task, 30000)
        this.timeoutTask = task

        request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NoOpObjectAction.NO_OP, OtpErrorHandler(this), NoOpAction.NO_OP)

        Session.getInstance().pushNotificationHandler.dispatcher.register(this)
    }

    override fun clear() {
        this.item = null
        timer?.cancel()

        Session.getInstance().pushNotificationHandler.dispatcher.unregister(this)
    }

    @Subscribe
    fun receivePushNotification(notification: PushNotification) {
        // Only the OTP push that is shown cancels the timeout. It is cancelled before posting, so
        // a task that has not started yet never shows its dialog.
        if (notification.type === NotificationType.OTP && notification.secureValue != null) {
            timeoutTask?.cancel()
            timeoutTask = null
        }

        Handler(Looper.getMainLooper()).post {
            // Only OTP notifications carrying a secureValue are kept and shown.
            if (notification.type === NotificationType.OTP && notification.secureValue != null) {
                this.pushNotification = notification

                this.item?.showOtp(notification)
            }
        }
    }

}
