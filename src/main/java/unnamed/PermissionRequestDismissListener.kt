/*
 * When the dialog closes, asks the offline list fragment for external-storage write permission
 * with request code 0. The fragment receives the result.
 */
package unnamed

import android.Manifest
import android.content.DialogInterface
import android.view.ActionMode

class PermissionRequestDismissListener(
    private val callback: OfflineChaptersActionModeCallback,
    mode: ActionMode?
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        callback.fragment.requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            0
        )
    }
}
