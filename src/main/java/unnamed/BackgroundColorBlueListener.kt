/*
 * Updates the blue progress label and the preview text's background while the user drags the blue
 * seek bar, combining its value with the current red and green seek bar positions.
 */
package unnamed

import android.graphics.Color
import android.view.View
import android.widget.TextView
import net.pelnolin.ranobe.R
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.sufficientlysecure.htmltextview.HtmlTextView

class BackgroundColorBlueListener(
    private val view: View
) : DiscreteSeekBar.OnProgressChangeListener {
    override fun onProgressChanged(seekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
        // Changes made in code are ignored, so setting the progress programmatically leaves the
        // label and preview untouched.
        if (!fromUser)
            return

        setProgressText(view.findViewById<TextView>(R.id.textViewBlueProgress), value)
        val text = view.findViewById<HtmlTextView>(R.id.htmlText)
        text.setBackgroundColor(
            Color.rgb(view.findViewById<DiscreteSeekBar>(R.id.seekBarRed)
                .progress, view.findViewById<DiscreteSeekBar>(R.id.seekBarGreen)
                .progress, value)
        )
    }

    override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) {
    }
}
