package app.callback.action

import android.content.Intent
import app.shared.SharedContext
import com.lordador.securityapp.StartActivity

/**
 * Shows the number of waiting pushes on the launcher icon, through the launchers' badge broadcast.
 */
object BadgeCountUpdater {

    @JvmField
    var count = 0

    @JvmStatic
    fun updateBadge() {
        val context = SharedContext.appContext
        context.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.packageName)
                .putExtra("badge_count_class_name", StartActivity::class.java.name))
    }

    @JvmStatic
    fun reset() {
        count = 0
        updateBadge()
    }

    @JvmStatic
    fun resetCount() = reset()
}
