/*
 * Debug task whose background step produces nothing. Its post-execute step writes the result into
 * the activity's log view as text.
 */
package app.debug.ui

import android.os.AsyncTask
import android.widget.TextView
import com.lordador.securityapp.app.components.debug.DebugActivity

internal class DebugStatusTask(private val activity: DebugActivity) : AsyncTask<Any, Any, Any>() {

    override fun doInBackground(vararg params: Any): Any? {
        return null
    }

    override fun onPostExecute(value: Any?) {
        if (value != null) {
            // Because doInBackground returns null, this method receives null and takes the else
            // branch, which empties the log view. A non-null value would have to be a
            // CharSequence, or the cast throws.
            activity.logTextView!!.text = value as CharSequence
        } else {
            activity.logTextView!!.text = ""
        }
    }
}
