package unnamed

import android.app.Dialog
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AlertDialog

/*
 * androidx's AlertDialog.Builder under the names the app's files call it by.
 */

typealias PermissionDialogBuilder = AlertDialog.Builder
typealias CategoryDialogBuilder = AlertDialog.Builder

object CompatAlertDialog {
    fun AlertDialogBuilder(context: Context) = AlertDialog.Builder(context)
}

object AppDialog {
    fun PermissionDialogBuilder(context: Context) = AlertDialog.Builder(context)
}

object AppAlertDialog {
    fun PermissionDialogBuilder(context: Context) = AlertDialog.Builder(context)
}

object BaseDialog {
    fun PermissionDialogBuilder(context: Context) = AlertDialog.Builder(context)
}

/** A plain message dialog (SettingsActivity's text-to-speech notices). */
class TtsMessageDialog(context: Context?) : AlertDialog.Builder(context!!) {
    fun setDialogTitle(res: Int): TtsMessageDialog = apply { setTitle(res) }
    fun setDialogMessage(res: Int): TtsMessageDialog = apply { setMessage(res) }
}

/** Dismisses the dialog if it shows; a dialog whose window is already gone is left as it is. */
fun Dialog.dismissSafely() {
    try {
        if (isShowing) dismiss()
    } catch (e: IllegalArgumentException) {
        Log.e("Rabone", e.message.toString(), e)
    }
}
