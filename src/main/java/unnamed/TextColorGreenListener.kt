/*
 * Handles the green seek bar of a text color picker. On each change made by the user, it shows the
 * value and recolors htmlText using the current red and blue bar positions. Programmatic changes
 * and touch events are ignored.
 */
package unnamed

import android.graphics.Color
import android.view.View
import android.widget.TextView
import net.pelnolin.ranobe.R
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.sufficientlysecure.htmltextview.HtmlTextView

internal class TextColorGreenListener(private val view: View) : DiscreteSeekBar.OnProgressChangeListener {
    override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {}

    override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {}

    override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {
        if (fromUser) {
            view.findViewById<TextView>(R.id.textViewGreenProgress).text = value.toString()
            // Color.rgb combines the values as opaque red, green and blue, so a red bar at 200,
            // this value of 100 and a blue bar at 50 give rgb(200,100,50).
            view.findViewById<HtmlTextView>(R.id.htmlText).setTextColor(
                Color.rgb(
                    view.findViewById<DiscreteSeekBar>(R.id.seekBarRed).progress,
                    value,
                    view.findViewById<DiscreteSeekBar>(R.id.seekBarBlue).progress
                )
            )
        }
    }
}
