/*
 * Seek bar listener that shows a speech speed of progress plus 50 percent and, when the drag ends,
 * sets that speed as the ReadingFragment's text-to-speech rate.
 */
package unnamed

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import net.pelnolin.ranobe.R

class SpeedSeekListener(view:View, host:ReadingFragment):SeekBar.OnSeekBarChangeListener {
    private val view = view
    private val host = host

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val textView = view.findViewById<TextView>(R.id.textViewSpeed)
        textView.text =  "${progress + 50}%"
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (seekBar != null) {
            val percent = seekBar.getProgress()
            // Progress 50 gives 100, a speech rate of 1.0f.
            val percent2 = percent + 50
            host.tts?.setSpeechRate(percent2.toFloat() / 100)
            // While playback is not paused, prepareSeek and applySeek run with a one-second sleep
            // between them on the calling thread.
            if (!host.isPaused) {
                host.prepareSeek()
                Thread.sleep(1000)
                host.applySeek()
            }
        }
    }

}
