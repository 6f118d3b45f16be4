/*
 * Dialog click handler that takes the entry at the clicked index from items and starts a
 * SettingsActivity.RestoreTask for it.
 */
package unnamed

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import net.pelnolin.ranobe.SettingsActivity

class SettingsItemClickListener(val context: FragmentActivity, val items: List<String>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val item = items[which]
        val task = SettingsActivity.RestoreTask(context, item)
        task.execute()
    }

}
