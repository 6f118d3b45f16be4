/*
 * Forwards seek bar moves made by the user to the reading fragment, shifted by 12, and ignores
 * touch start and stop.
 */
package unnamed

import android.widget.SeekBar

internal class ProgressOffsetListener(private val owner: ReadingFragment) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar != null && fromUser) {
            // Programmatic changes are skipped. For example, dragging to 0 sends 12 and dragging
            // to 20 sends 32.
            owner.updateTextToProgressValue(progress + 12)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
