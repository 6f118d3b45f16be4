/*
 * Recolours the HTML text background as the green seek bar moves, combining its value with the
 * current red and blue bar positions into one RGB colour.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.TextView
import net.pelnolin.ranobe.R
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.sufficientlysecure.htmltextview.HtmlTextView

@SuppressLint("SetTextI18n")
internal class BackgroundColorGreenListener(private val view: View) : DiscreteSeekBar.OnProgressChangeListener {

	override fun onProgressChanged(discreteSeekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
		// Only user drags apply; programmatic progress changes update neither the label nor the
		// colour.
		if (fromUser) {
			setProgressText(view.findViewById<TextView>(R.id.textViewGreenProgress), value)
			// Each channel is in 0..255, e.g. red 10, green 200, blue 30.
			view.findViewById<HtmlTextView>(R.id.htmlText).setBackgroundColor(Color.rgb(view.findViewById<DiscreteSeekBar>(R.id.seekBarRed).progress, value, view.findViewById<DiscreteSeekBar>(R.id.seekBarBlue).progress))
		}
	}

	override fun onStartTrackingTouch(discreteSeekBar: DiscreteSeekBar?) { /* do nothing */ }

	override fun onStopTrackingTouch(discreteSeekBar: DiscreteSeekBar?) {	/* do nothing */ }

}
