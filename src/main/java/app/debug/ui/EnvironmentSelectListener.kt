/*
 * Handles a choice in the debug screen's environment dialog. It switches the server, then discards
 * service, session and registration state before closing the activity.
 */
package app.debug.ui

import android.content.DialogInterface
import android.widget.ArrayAdapter
import app.config.environments.ServerConfig
import com.lordador.securityapp.app.Session
import com.lordador.securityapp.app.components.debug.DebugActivity
import com.lordador.securityapp.app.data.api.ServiceFactory
import com.lordador.securityapp.app.gcm.RegistrationIntentService

internal class EnvironmentSelectListener(private val activity: DebugActivity, private val adapter: ArrayAdapter<*>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The adapter item at the clicked index must be a ServerConfigBase. Any other type fails
        // the cast, and a null item fails at the !! on the next line.
        val env = adapter.getItem(which) as ServerConfig.ServerConfigBase?
        ServerConfig.instance.selectServerByUrl(env!!.serverUrl, true)
        // These resets run after the server switch, so the next service factory, anonymous token
        // and registration start fresh.
        ServiceFactory.getServiceFactory().reset()
        Session.getInstance().clearAnonToken()
        Session.getInstance().endSession(null)
        RegistrationIntentService.clearSentToken()
        activity.finish()
    }
}
