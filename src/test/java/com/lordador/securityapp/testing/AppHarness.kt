package com.lordador.securityapp.testing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.config.environments.LocalConfig
import androidkeystore.AndroidKeyStoreStandIn
import app.launch.LaunchWorkflow
import app.ui.list.click.ActivityTracker
import com.lordador.securityapp.app.Session
import com.google.android.gms.gcm.GcmListenerService
import com.google.android.gms.iid.InstanceID
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.fingerprint.FingerprintHandler
import com.lordador.securityapp.app.gcm.GCMListenerService
import com.lordador.securityapp.app.gcm.RegistrationIntentService
import com.lordador.securityapp.app.ui.authentication.gesture.base.GestureComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.BankServer
import java.io.File
import java.io.FileOutputStream

/**
 * Runs the app under Robolectric against the stub bank server: it plays the part of the system
 * that starts the activities the app asks for, hands their results back, runs the started
 * services and delivers the pushes the server queued.
 */
object AppHarness {

    val server = BankServer()

    init {
        System.setProperty(LocalConfig.SERVER_URL_SETTING, server.start())
        AndroidKeyStoreStandIn.install()
    }

    /** The server again after a test stopped it, on a new port. */
    fun restartServer() {
        System.setProperty(LocalConfig.SERVER_URL_SETTING, server.start())
        ServiceFactory.getServiceFactory().reset()
    }

    /** Forgets what an earlier test left in the process-wide objects. */
    fun reset() {
        // A device has an id; Robolectric's has none until set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5ec0de1d")
        server.setRefuseAll(false)
        server.clearUpdateInfo()
        LaunchWorkflow.defaultInstance.currentInstance = null
        LaunchWorkflow.promptDismissed = false
        LaunchWorkflow.notificationsWereEnabled = null
        ServiceFactory.getServiceFactory().reset()
        ActivityTracker.getCurrentActivity()?.let { ActivityTracker.activityDestroyed(it) }
        ActivityTracker.getLastResumedActivity()?.let { ActivityTracker.activityDestroyed(it) }
        Session.getInstance().cancelTimer()
        Session::class.java.getDeclaredField("sharedInstance").apply { isAccessible = true }.set(null, null)
        // Its preferences belong to the application it was made with.
        FingerprintHandler.sharedInstance = FingerprintHandler()
    }

    private var disposers = 0

    /** A new disposer on the server, with its PIN. */
    fun newDisposer(pin: String = PIN): String {
        val disposer = (10_000_000 + ++disposers).toString()
        server.addUser(disposer, pin)
        return disposer
    }

    const val PIN = "4711"

    /** Lets background requests finish and the main thread handle their results. */
    fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    fun idleFor(millis: Long) {
        idleUntil(millis) { false }
    }

    /** Runs the services the app started, as the system would. */
    fun runStartedServices() {
        val application = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(application).nextStartedService ?: return
            if (intent.component?.className == RegistrationIntentService::class.java.name) {
                Robolectric.buildService(RegistrationIntentService::class.java, intent).create().get().onHandleIntent(intent)
            }
        }
    }

    /** The data of the pushes the last deliverPushes handed over. */
    var deliveredPushes: List<Map<String, String>> = emptyList()
        private set

    /** Hands the pushes queued on the server for this installation to the app's GCM listener. */
    fun deliverPushes(): Int {
        val application = RuntimeEnvironment.getApplication()
        val token = InstanceID.getInstance(application).getToken(null, "GCM", null)
        val pushes = server.takePushes(token)
        deliveredPushes = pushes
        pushes.forEach { deliverPush(it) }
        return pushes.size
    }

    /** Hands one push with this data to the app's GCM listener. */
    fun deliverPush(push: Map<String, String>) {
        val data = Bundle()
        push.forEach { (key, value) -> data.putString(key, value) }
        GcmListenerService.deliver(RuntimeEnvironment.getApplication(), GCMListenerService::class.java, "bank", data)
    }

    /** Draws a pattern on a gesture component as a finger would; cells are numbered 1 to 9. */
    fun drawPattern(component: GestureComponent, vararg cells: Int) {
        val width = component.width - component.paddingLeft - component.paddingRight
        val height = component.height - component.paddingTop - component.paddingBottom
        val side = minOf(width, height).toFloat()
        val left = component.paddingLeft + (width - side) / 2
        val top = component.paddingTop + (height - side) / 2
        fun point(cell: Int) = Pair(left + side / 3 * ((cell - 1) % 3 + 0.5f), top + side / 3 * ((cell - 1) / 3 + 0.5f))
        val time = SystemClock.uptimeMillis()
        cells.forEachIndexed { index, cell ->
            val (x, y) = point(cell)
            val action = if (index == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            component.dispatchTouchEvent(MotionEvent.obtain(time, time + index * 10L, action, x, y, 0))
        }
        val (x, y) = point(cells.last())
        component.dispatchTouchEvent(MotionEvent.obtain(time, time + cells.size * 10L, MotionEvent.ACTION_UP, x, y, 0))
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/**
 * The activity stack of one run: the screens the app starts are created on top, and when one
 * finishes its result goes back to the screen below.
 */
class Screens {
    private class Entry(val controller: ActivityController<out Activity>, val requestCode: Int, val intent: Intent?)

    private val stack = ArrayList<Entry>()

    val top: Activity get() = stack.last().controller.get()

    /** The user leaves the app (home button): the top screen is paused and stopped. */
    fun background() {
        stack.last().controller.pause().stop()
    }

    fun <T : Activity> launch(activityClass: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(activityClass, intent).setup()
        stack.add(Entry(controller, -1, intent))
        return controller.get()
    }

    /** Follows the app until it stops starting or finishing screens; returns the top screen. */
    fun follow(timeoutMillis: Long = 10_000): Activity {
        var quietSince = System.currentTimeMillis()
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            AppHarness.idleFor(50)
            AppHarness.runStartedServices()
            if (step()) quietSince = System.currentTimeMillis()
        }
        return top
    }

    private fun step(): Boolean {
        if (stack.isEmpty()) return false
        val entry = stack.last()
        val activity = entry.controller.get()
        val started = shadowOf(activity).nextStartedActivityForResult
        if (started != null) {
            val component = started.intent.component ?: return true
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<Activity>
            // The screen below is covered: paused before the new one starts, stopped once it shows.
            entry.controller.pause()
            stack.add(Entry(Robolectric.buildActivity(type, started.intent).setup(), started.requestCode, started.intent))
            entry.controller.stop()
            return true
        }
        if (activity.isFinishing && stack.size > 1) {
            stack.removeAt(stack.size - 1)
            val shadow = shadowOf(activity)
            // The screen below starts again and gets the result before it resumes; then the finished one stops.
            entry.controller.pause()
            val below = stack.last().controller
            below.restart()
            if (entry.requestCode >= 0) {
                shadowOf(below.get()).receiveResult(entry.intent, shadow.resultCode, shadow.resultIntent)
            }
            below.resume()
            entry.controller.stop().destroy()
            return true
        }
        return false
    }
}
