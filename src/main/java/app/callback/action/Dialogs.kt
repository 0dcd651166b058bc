/*
 * Builds, shows and styles an AlertDialog for an activity. showDialog assembles the buttons, shows
 * the dialog and then hands it to styleDialog, which colors the title, the dividers and both
 * buttons from app resources. showSimpleDialog is the one-button form. Each styling and link step
 * sits in its own try block, so a missing view or a failing call only skips that step.
 */
package app.callback.action

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.view.ViewGroup
import android.widget.TextView
import com.lordador.securityapp.R
import app.shared.SharedContext

fun showDialog(activity: Activity?, title: CharSequence?, message: CharSequence, okButtonTitle: String, okListener: DialogInterface.OnClickListener?, cancelButtonTitle: String?, cancelListener: DialogInterface.OnClickListener?, cancelable: Boolean): AlertDialog? {

    // A null or finishing activity yields null instead of showing a dialog on a window that is
    // closing.
    if (activity == null || activity.isFinishing) {
        return null
    }

    val builder = AlertDialog.Builder(activity)
    if (title != null) {
        builder.setTitle(title)
    }

    builder.setMessage(message)

    // The OK title always goes on the negative button. Without a listener, pressing it only
    // dismisses the dialog.
    if (okListener != null) {
        builder.setNegativeButton(okButtonTitle, okListener)
    }
    else {
        builder.setNegativeButton(okButtonTitle) { dialog, _ -> dialog.dismiss() }
    }

    // A cancel listener without a cancel title adds nothing. A title without a listener gives a
    // positive button that only dismisses.
    if (cancelListener != null && cancelButtonTitle != null) {
        builder.setPositiveButton(cancelButtonTitle, cancelListener)
    } else if (cancelButtonTitle != null) {
        builder.setPositiveButton(cancelButtonTitle) { dialog, _ -> dialog.dismiss() }
    }

    val dialog = builder.create()
    dialog.setCancelable(cancelable)
    // Styling must follow show, since the title, divider and button views it looks up are in place
    // only once the dialog is shown. Any Throwable from showing or styling makes the function
    // return null.
    try {
        dialog.show()
        styleDialog(dialog)
    } catch (e: Throwable) {
        return null
    }

    try {
        // Makes links inside the message text clickable. A missing message view is skipped.
        val textView = dialog.findViewById<TextView>(android.R.id.message)
        textView?.movementMethod = LinkMovementMethod.getInstance()
    } catch (ignore: Throwable){}

    return dialog
}

fun showSimpleDialog(activity: Activity?, title: CharSequence?, message: CharSequence, okButtonTitle: String, okListener: DialogInterface.OnClickListener?, cancelable: Boolean) {
    // Passes no cancel title or listener, so only the OK button appears. The returned dialog is
    // discarded.
    showDialog(activity, title, message, okButtonTitle, okListener, null, null, cancelable)
}

/**
 * Colors the dividers, the title and the buttons of a shown dialog
 */
fun styleDialog(dialog: AlertDialog) {
    try {
        // getIdentifier resolves the framework id by name and yields 0 when the name is unknown.
        // The safe call below skips coloring when no view is found.
        val titleDividerId = dialog.context
                .resources
                .getIdentifier("android:id/titleDivider", null, null)

        val titleDivider = dialog.findViewById<ViewGroup>(titleDividerId)
        // Colors are read through the application context's resources, not the dialog's own
        // context.
        titleDivider?.setBackgroundColor(SharedContext.appContext.resources.getColor(R.color.alertdialog_color))
    } catch (e: Exception){}

    try {
        val dividerId = dialog.context
                .resources
                .getIdentifier("android:id/divider", null, null)

        val divider  = dialog.findViewById<ViewGroup> (dividerId)
        divider?.setBackgroundColor(SharedContext .appContext.resources.getColor(R.color.alertdialog_color))
    } catch (e: Exception){}

    try {
        val alertTitleId = dialog.context
                .resources
                .getIdentifier("android:id/alertTitle", null, null)

        val alertTitle = dialog.findViewById<TextView>(alertTitleId)
        alertTitle?.setTextColor(SharedContext.appContext.resources.getColor(R.color.colorAccent))
    } catch (e: Exception){}

    try {
        val titleId = dialog.context
                .resources
                .getIdentifier("android:id/title", null, null)

        val theTitle = dialog.findViewById<TextView>(titleId)
        theTitle?.setTextColor(SharedContext.appContext.resources.getColor(R.color.colorAccent))
    } catch (e: Exception){}

    try {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(SharedContext.appContext.resources.getColor(R.color.colorAccent))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD)
    } catch (e: Exception){}

    // When showDialog added no cancel title there is no positive button, so getButton returns null
    // and the resulting exception is caught here.
    try {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(SharedContext.appContext.resources.getColor(R.color.colorAccent))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT, Typeface.BOLD)
    } catch (e: Exception){}
}
