/*
 * Drives an OtpStartView. It shows the pending order count, an info text chosen from fingerprint
 * availability, notification permission and the user's authentication mode, and the greeting. The
 * order behind a pending SecureTAN push is fetched by loadOrder on an IO thread, with the result
 * handled on the main thread. That order is cached and reused while its id matches the
 * notification. The presenter joins ActivityTracker at construction and leaves in release, and it
 * joins the push dispatcher in set and leaves it in clear, so set and clear come in pairs. Each
 * SecureTAN push received later loads its order and opens it.
 */
package app.ui.otp.start

import com.squareup.otto.Subscribe
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationManagerCompat
import com.lordador.securityapp.R
import com.lordador.securityapp.app.Session
import app.ui.list.click.ActivityTracker
import com.lordador.securityapp.app.data.api.Errors
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.data.api.model.NotificationType
import com.lordador.securityapp.app.data.api.model.Order
import com.lordador.securityapp.app.data.api.model.PushNotification
import com.lordador.securityapp.app.data.api.model.UserInfo
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import app.ui.holder.Bindable
import app.ui.holder.SubscribingHolder
import app.shared.SharedContext
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OtpStartPresenter: SubscribingHolder<OtpStartView>(), ActivityTracker.EventBusListener {

    /**
     * A cached order; set reuses it only when its id equals the pending notification's id.
     */
    var order: Order? = null

    /**
     * Recomputed on every set, and true only in the single case described below.
     */
    var fingerprintActive: Boolean = false

    init {
        // Stays registered for the presenter's whole life; only release undoes this.
        ActivityTracker.register(this)
    }

    /**
     * Dropping the cache makes the next set fetch the order again if a notification is still
     * pending.
     */
    override fun clearOrder() {
        order = null
    }

    override fun set(bindable: Bindable) {
        super.set(bindable)
        // If the bound item is not an OtpStartView, start is null and every view call below is
        // skipped.
        val start = this.item as? OtpStartView

        // Registers on each set; clear unregisters.
        Session.instance.pushNotificationHandler.dispatcher.register(this)

        val notification = Session.instance.pushNotificationHandler.findNotification(NotificationType.SecureTAN)

        // A missing or expired notification empties the view: count 0 and no order available.
        if(notification == null || notification.isExpired) {
            order = null
            showOrder(order)
        }
        else {
            // reuse the already loaded order if it belongs to the pending notification
            if(order?.id == notification.id) {
                showOrder(order)
            }
            else {
                // Fetches without opening the order. A notification with a null id leaves the view
                // as it was.
                notification.id?.let { loadOrder(it, false) }
            }
        }

        // fingerprintActive becomes true in one case only: Available, notifications
        // enabled, the user has a fingerprint and the mode is FingerPrint. Any unlisted state
        // shows no info text.
        when(FingerprintHandler.getInstance().checkAvailability()) {
            FingerprintHandler.State.NotAvailabe -> {
                start?.showInfo(SharedContext.getString(R.string.start_otpnotavailableinfo))
                fingerprintActive = false
            }
            FingerprintHandler.State.Available -> {
                if(!NotificationManagerCompat.from(SharedContext.context).areNotificationsEnabled()) {
                    start?.showInfo(SharedContext.getString(R.string.start_otppushnotactivatedinfo))
                    fingerprintActive = false
                }
                else {
                    val userInfo = Session.instance.userInfo

                    // The == true check also covers a null userInfo, and the smart cast then lets
                    // userInfo be used as non-null.
                    if (userInfo?.hasFingerprint() == true && userInfo.getAuthenticationMode() == UserInfo.AuthenticationMode.FingerPrint) {
                        start?.showInfo(SharedContext.getString(R.string.start_otpactiveinfo))
                        fingerprintActive = true
                    } else {
                        start?.showInfo(SharedContext.getString(R.string.start_otpinfo))
                        fingerprintActive = false
                    }
                }
            }
            FingerprintHandler.State.NotActivated -> {
                start?.showInfo(SharedContext.getString(R.string.start_otpnotactivatedinfo))
                fingerprintActive = false
            }
            else -> {
                fingerprintActive = false
            }
        }

        // Runs in every branch, including states that show no info text.
        start?.showFingerprintState(fingerprintActive)

        // The greeting is shown only when user info is present.
        Session.instance.userInfo?.let {
            start?.showGreeting(it.greetingText)
        }
    }

    override fun clear() {
        // With item null, results of a request still in flight update no view, since showOrder and
        // showError find no OtpStartView.
        this.item = null
        Session.instance.pushNotificationHandler.dispatcher.unregister(this)
    }

    override fun release() {
        super.release()
        // Balances the registration made in init.
        ActivityTracker.unregister(this)
    }

    fun onResume() {

    }

    /**
     * open defaults to true, so the push path opens the order, while set passes false just to show
     * it.
     */
    fun loadOrder(id: String, open: Boolean = true) {
        val subscription = ServiceFactory.getServiceFactory().bawagService.getOrder(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The cached order lets a later set with the same notification id skip a new
                    // request.
                    this.order = it
                    showOrder(it)
                    if(open) {
                        Session.instance.pushNotificationHandler.openOrder(it)
                    }
                },
                {
                    // On any failure, the cache and the view are cleared before the error is
                    // examined.
                    order =  null
                    showOrder(order)
                    val errors = Errors.getErrors(it)
                    // a missing order is not reported as an error
                    if(errors.statusCode != 404) {
                        (item as? OtpStartView)?.showError(errors)
                    }
                })

        SharedContext.addSubscription(this.subscription, subscription)
    }

    /**
     * A non-null order shows its detail count, so an order with 3 details shows 3, and marks one
     * as available. A null order shows 0 and unavailable.
     */
    fun showOrder(order: Order?) {
        val start = item as? OtpStartView
        order?.let {
            start?.showOrderCount(it.orderDetails.size)
            start?.showOrderAvailable(true)
        }

        if(order == null) {
            start?.showOrderCount(0)
            start?.showOrderAvailable(false)
        }
    }

    @Subscribe
    fun receivePushNotification(notification: PushNotification) {
        // Posted to the main looper, so loadOrder and the view updates it triggers run on the main
        // thread, whatever thread delivers the notification. Only a SecureTAN push names an order.
        Handler(Looper.getMainLooper()).post(object: Runnable {
            override fun run() {
                // Other push types and a SecureTAN push with a null id do nothing.
                if (notification.type === NotificationType.SecureTAN) notification.id?.let { loadOrder(it) }
            }
        })
    }
}
