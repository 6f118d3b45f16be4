/*
 * When the dialog closes, saves the speed slider's value into preferences; does nothing if the
 * fragment has no activity.
 */
package unnamed

import android.content.DialogInterface
import android.view.View
import android.widget.SeekBar

class SpeedDismissListener (val view: View, val fragment: ReadingFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        fragment.activity?.apply {
            val sharedPreferences = PreferenceHelper.getDefaultSharedPreferences(this)
            val editor = sharedPreferences.edit()
            val seekBarSpeed = this@SpeedDismissListener.view.findViewById<SeekBar>(ResourceIds.seekBarSpeed)
            // The stored value is progress plus 50, so progress 0 saves 50 and progress 30 saves
            // 80.
            editor.putInt("tss_speed", 50 + seekBarSpeed.progress).apply()
        }
    }
}
