/*
 * Dialog button listener that records two things in LaunchWorkflow: that the notification prompt
 * was dismissed, and whether notifications are currently enabled for the app. It then closes the
 * dialog.
 */
package app.launch

import android.content.DialogInterface
import android.support.v4.app.NotificationManagerCompat
import app.shared.SharedContext

class NotificationSettingsDismissListener() : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, id: Int) {

        LaunchWorkflow.promptDismissed = true
        LaunchWorkflow.notificationsWereEnabled = NotificationManagerCompat.from(SharedContext.getSharedContext()).areNotificationsEnabled()
        // Close Dialog
        if (dialog != null) {
            // Any exception from dismiss is discarded, so the flags set above stay recorded and
            // the click still completes.
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }

    }

}
