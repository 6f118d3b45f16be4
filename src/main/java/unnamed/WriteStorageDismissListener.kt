/*
 * Requests the write external storage permission through the settings fragment, with request code
 * 0, each time the listened dialog is dismissed.
 */
package unnamed

import android.Manifest
import android.content.DialogInterface
import net.pelnolin.ranobe.SettingsActivity

class WriteStorageDismissListener(val activity: SettingsActivity.SettingsFragment) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
    }

}
