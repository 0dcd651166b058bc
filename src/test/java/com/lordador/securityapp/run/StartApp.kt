package com.lordador.securityapp.run

import com.lordador.securityapp.StartActivity
import com.lordador.securityapp.testing.AppHarness
import com.lordador.securityapp.testing.Screens
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * The start command (see README): the stub bank server on this machine, then StartActivity under
 * Robolectric with the real Application and manifest. It follows the screens the app opens until
 * one waits for the user, prints its name and visible texts and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartApp {

    @Test
    fun start() {
        AppHarness.reset()
        println("bank server stand-in: ${AppHarness.server.baseUrl()}")
        val screens = Screens()
        screens.launch(StartActivity::class.java)
        val screen = screens.follow()
        println("screen: ${screen.javaClass.simpleName}")
        AppHarness.texts(screen.window.decorView).forEach { println("  | $it") }
        val png = File("target/start.png")
        AppHarness.screenshot(screen, png)
        println("saved ${png.absolutePath}")
    }
}
