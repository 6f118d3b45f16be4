package unnamed

import android.app.Dialog
import android.util.Log

/** Dismisses the dialog if it shows; a dialog whose window is already gone is left as it is. */
fun Dialog.dismissSafely() {
    try {
        if (isShowing) dismiss()
    } catch (e: IllegalArgumentException) {
        // Only logged; the caller goes on as if the dialog had been dismissed.
        Log.e("Rabone", e.message.toString(), e)
    }
}
