package app.ui.list.click

import android.view.View
import app.launch.LaunchWorkflow
import com.lordador.securityapp.app.components.base.BaseActivtyWithAuthentication

/**
 * Starts the bootstrap of the current launch workflow on click, unless the device is compromised.
 */
class SessionClickListener(val activity: BaseActivtyWithAuthentication) : View.OnClickListener {
    /**
     * Does nothing when the device is compromised or no launch workflow instance exists.
     */
    override fun onClick(v: View?) {
        if (!activity.deviceCompromised) {
            LaunchWorkflow.defaultInstance.currentInstance?.startBootstrap()
        }
    }
}
