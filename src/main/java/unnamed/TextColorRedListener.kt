/*
 * Recolours the preview text when the red slider is dragged, combining its value with the green
 * and blue sliders' current values read from the same view.
 */
package unnamed

import android.graphics.Color
import android.view.View
import android.widget.TextView
import net.pelnolin.ranobe.R
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.sufficientlysecure.htmltextview.HtmlTextView

class TextColorRedListener(val view: View) : DiscreteSeekBar.OnProgressChangeListener {
    override fun onProgressChanged(seekBar: DiscreteSeekBar?, progress: Int, fromUser: Boolean) {
        // Changes made in code are ignored, so setting the slider programmatically leaves the
        // label and colour unchanged.
        if (fromUser) {
            view.findViewById<TextView>(R.id.textViewRedProgress).text = progress.toString()
            // Color.rgb makes an opaque colour from the red, green and blue values.
            view.findViewById<HtmlTextView>(R.id.htmlText).setTextColor(Color.rgb(progress,
                    view.findViewById<DiscreteSeekBar>(R.id.seekBarGreen).progress,
                    view.findViewById<DiscreteSeekBar>(R.id.seekBarBlue).progress))
        }
    }

    override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) {}

    override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) {}
}
