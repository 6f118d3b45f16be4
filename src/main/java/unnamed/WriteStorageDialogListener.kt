package unnamed

import android.Manifest
import android.content.DialogInterface
import net.pelnolin.ranobe.SettingsActivity

/**
 * Same behaviour as WriteStorageDismissListener, including request code 0.
 */
class WriteStorageDialogListener(val activity: SettingsActivity.SettingsFragment) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
    }

}
