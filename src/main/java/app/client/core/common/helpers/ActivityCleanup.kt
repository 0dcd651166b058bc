package app.client.core.common.helpers

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import app.ui.list.click.ActivityTracker

/**
 * Tidies up after a screen of the launch returned: the keyboard it left open is closed and open
 * dialogs of the listeners are dismissed.
 */
object ActivityCleanup {

    fun perform(activity: Activity?) {
        activity?.currentFocus?.let { view ->
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(view.windowToken, 0)
        }
        ActivityTracker.notify { it.onCleanup() }
    }
}
