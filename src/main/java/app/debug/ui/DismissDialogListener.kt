/*
 * Shared dialog button listener that dismisses the clicked dialog, whichever button was pressed.
 */
package app.debug.ui

import android.content.DialogInterface

internal object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
