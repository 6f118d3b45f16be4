package unnamed

import android.Manifest
import android.content.DialogInterface
import android.view.ActionMode

class PermissionRequestDismissListenerAlt(
    private val callback: OfflineChaptersActionModeCallback,
    mode: ActionMode?
) : DialogInterface.OnDismissListener {
    /**
     * Same as the other dismiss listener: storage permission is requested with request code 0 when
     * the dialog closes.
     */
    override fun onDismiss(di: DialogInterface) {
        callback.fragment.requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            0
        )
    }
}
