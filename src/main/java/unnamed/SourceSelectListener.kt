/*
 * Stores the source the user picked in a dialog as current_source, then has the activity refresh
 * its menu and reload the source.
 */
package unnamed

import android.content.DialogInterface
import net.pelnolin.ranobe.MainActivity

internal class SourceSelectListener(
    private val activity: MainActivity,
    private val sources: Map<CharSequence, String>,
    selection: ColorHolder?
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        // which indexes the map's key order, so the dialog items must be listed in that same
        // order.
        val name = sources.keys.toTypedArray()[which]
        val id = sources[name]
        // commit() writes synchronously, so the value is saved before the activity calls below
        // run.
        PreferenceHelper.getDefaultSharedPreferences(activity).edit().putString("current_source", id).commit()
        activity.updateMenuItems()
        activity.loadCurrentSource()
        di.dismiss()
    }

}
