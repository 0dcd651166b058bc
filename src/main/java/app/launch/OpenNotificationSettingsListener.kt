/*
 * Dialog button listener that records the prompt's outcome in LaunchWorkflow, closes the dialog,
 * and tries to open this app's notification settings. If no activity handles that intent, it falls
 * back to the app details screen. If that also fails, it shows an error dialog.
 */
package app.launch

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationManagerCompat
import app.callback.action.showSimpleDialog
import app.shared.SharedContext
import com.lordador.securityapp.R

class OpenNotificationSettingsListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, id: Int) {

        LaunchWorkflow.promptDismissed = true
        // The enabled state is sampled at the moment of the click, before any settings screen
        // opens.
        LaunchWorkflow.notificationsWereEnabled = NotificationManagerCompat.from(SharedContext.getSharedContext()).areNotificationsEnabled()
        // Close Dialog
        if (dialog != null) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }


        // Open Settings Activity
        var intent = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // Above API 25 (N_MR1), the package goes in the android.provider.extra.APP_PACKAGE
            // extra. Older releases receive app_package and app_uid instead.
            Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("android.provider.extra.APP_PACKAGE", SharedContext.getSharedContext().packageName)
            }
        } else {
            Intent().apply {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", SharedContext.getSharedContext().packageName).putExtra("app_uid", SharedContext.getSharedContext().getApplicationInfo().uid)
            }
        }

        // resolveActivity returns null when no installed activity handles the intent. The intent
        // is then replaced by one for this package's details screen.
        if (intent.resolveActivity(activity.packageManager) == null) { // other way: use appDetails
            intent = Intent()
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + SharedContext.getSharedContext().packageName)
        }

        // Checked again because the fallback may also lack a handler, and startActivity would then
        // throw ActivityNotFoundException.
        if (intent.resolveActivity(activity.packageManager) != null)  {
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // These flags keep the settings screen out of the back stack and the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags((Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))
            activity.startActivity(intent)

        } else {
            showSimpleDialog(activity, activity.getString(R.string.generic_error_title), "Notification Settings cannot be opened.", "Ok", null, true)
        }

    }

}
