/*
 * This test walks through the change-of-disposer dialog on the unlock screen of an activated app.
 * After activation and a harness reset, the start leads to VerifyGestureActivity. The dialog is
 * answered first with the negative button and then with the positive one, checking the refresh
 * token after each answer. At the end the test checks that the server no longer accepts the old
 * token.
 */
package com.lordador.securityapp.app

import android.content.DialogInterface
import com.lordador.securityapp.R
import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.app.ui.activation.ActivationActivity
import com.lordador.securityapp.app.ui.authentication.gesture.VerifyGestureActivity
import com.lordador.securityapp.testing.Activations
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Screens
import com.lordador.securityapp.testing.ServerTokens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowAlertDialog

/** J19: change of disposer from the unlock screen. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SessionTest {

    @Before
    fun setUp() = AppHarness.reset()

    @Test
    fun changeOfDisposerAsksThenEndsTheSessionAndStartsActivation() {
        Activations.activate(AppHarness.newDisposer())
        AppHarness.reset()
        val screens = Screens()
        screens.launch(StartActivity::class.java)
        val unlock = screens.follow()
        assertTrue(unlock is VerifyGestureActivity)
        // Kept so it can be compared after each answer and checked against the server once the
        // session has ended.
        val refreshToken = Session.getInstance().refreshToken!!

        // "No" keeps everything as it was.
        Activations.click(unlock, R.id.changeDisposer)
        // The negative answer leaves the same unlock activity on top and the token unchanged.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertSame(unlock, screens.follow())
        assertEquals(refreshToken, Session.getInstance().refreshToken)

        Activations.click(unlock, R.id.changeDisposer)
        // Confirming ends the session: activation follows and the local refresh token is cleared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(screens.follow() is ActivationActivity)
        assertNull(Session.getInstance().refreshToken)
        // The server's rejection of the old token is awaited, so the test idles until the token
        // stops working.
        assertTrue(AppHarness.idleUntil { !ServerTokens.refreshTokenWorks(refreshToken) })
    }
}
