/*
 * Handles the blue seek bar of a text colour picker. When the user drags it, the listener shows
 * the new value and recolours the HtmlTextView preview, combining the current red and green
 * progress with the new blue value. Changes made in code, and the start and end of touches, are
 * ignored.
 */
package unnamed

import android.graphics.Color
import android.view.View
import android.widget.TextView
import net.pelnolin.ranobe.R
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.sufficientlysecure.htmltextview.HtmlTextView

class TextColorBlueListener(
		private val view: View) : DiscreteSeekBar.OnProgressChangeListener {

	override fun onProgressChanged(seekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
		if(fromUser) {
			setProgressText(view.findViewById<TextView>(R.id.textViewBlueProgress), value)
			view.findViewById<HtmlTextView>(R.id.htmlText).setTextColor(
				Color.rgb(
					view.findViewById<DiscreteSeekBar>(R.id.seekBarRed).progress,
					view.findViewById<DiscreteSeekBar>(R.id.seekBarGreen).progress,
					value
				)
			)
		}
	}

	override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) {}

	override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) {}
}
