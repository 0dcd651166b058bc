package com.lordador.securityapp.testing

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.components.gesture.GestureView
import com.lordador.securityapp.app.ui.authentication.gesture.base.GestureComponent
import org.junit.Assert.assertTrue

/** Drives the activation screen as a user would. */
object Activations {

    const val GESTURE = "1236987"

    fun visible(activity: Activity, id: Int) = activity.findViewById<View>(id)?.visibility == View.VISIBLE

    fun click(activity: Activity, id: Int) {
        assertTrue("view ${activity.resources.getResourceEntryName(id)} not clickable", activity.findViewById<View>(id).performClick())
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun message(activity: Activity) = activity.findViewById<TextView>(R.id.activationErrorTextView).text.toString()

    fun draw(activity: Activity, gestureViewId: Int, gesture: String) {
        val component = activity.findViewById<GestureView>(gestureViewId).findViewById<GestureComponent>(R.id.view)
        AppHarness.drawPattern(component, *gesture.map { it - '0' }.toIntArray())
    }

    /** From the welcome step through the login to the gesture step. */
    fun login(activity: Activity, disposer: String, pin: String) {
        click(activity, R.id.activationNextButton)
        type(activity, R.id.activationDisposerNumberEditText, disposer)
        type(activity, R.id.activationPinEditText, pin)
        click(activity, R.id.activationLoginButton)
    }

    /** From the welcome step through the login and the gesture twice to the activation code. */
    fun toCodeStep(activation: Activity, disposer: String, gesture: String = GESTURE) {
        login(activation, disposer, AppHarness.PIN)
        assertTrue(AppHarness.idleUntil { visible(activation, R.id.activationGestureView) })
        draw(activation, R.id.activationGestureView, gesture)
        AppHarness.idleFor(100)
        draw(activation, R.id.activationGestureView, gesture)
        assertTrue(AppHarness.idleUntil { visible(activation, R.id.activationCodeLayout) })
    }

    /**
     * A whole activation of a new disposer from the start of the app, choosing the fingerprint to
     * unlock when asked to (Fingerprints.enable first); returns the screens on its home.
     */
    fun activate(disposer: String, gesture: String = GESTURE, fingerprint: Boolean = false): Screens {
        val screens = Screens()
        screens.launch(StartActivity::class.java)
        val activation = screens.follow()
        toCodeStep(activation, disposer, gesture)
        type(activation, R.id.activationCodeEditText, AppHarness.server.activationCode(disposer))
        click(activation, R.id.activationCodeButton)
        AppHarness.idleUntil { activation.isFinishing || visible(activation, R.id.activationModeLayout) }
        if (!activation.isFinishing && fingerprint) {
            click(activation, R.id.activationModeFingerprintButton)
            Fingerprints.touch()
        } else if (!activation.isFinishing) {
            click(activation, R.id.activationModeGestureButton)
        }
        screens.follow()
        return screens
    }
}
