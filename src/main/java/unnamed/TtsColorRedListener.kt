/*
 * Recolours the highlight span over spanStart..spanEnd as the red seek bar moves, combining its
 * value with the current green and blue bars. The new colour is stored in colorRef and the new
 * span in spanRef, which the caller shares so later changes can remove it.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref
import net.pelnolin.ranobe.R
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

@SuppressLint("SetTextI18n")
internal class TtsColorRedListener(private val view: View,
																	private val spanRef: Ref.ObjectRef<BackgroundColorSpan?>,
																	private val colorRef: ColorHolder,
																	private val spanStart: Int,
																	private val spanEnd: Int,
																	private val text: CharSequence
) : DiscreteSeekBar.OnProgressChangeListener {

	override fun onProgressChanged(discreteSeekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
		if (fromUser) {
			setProgressText(view.findViewById<TextView>(R.id.textViewRedProgress), value)
			val previousSpan = spanRef.element
			// No highlight exists yet, so nothing is recoloured.
			if (previousSpan != null) {
				colorRef.color = Color.rgb(value, view.findViewById<DiscreteSeekBar>(R.id.seekBarGreen).progress, view.findViewById<DiscreteSeekBar>(R.id.seekBarBlue).progress)
				spanRef.element = BackgroundColorSpan(colorRef.color)
				// The text is restyled only when it is a SpannableString and the range is
				// non-empty, e.g. 4..9, not 5..5.
				if (text is SpannableString && spanStart >= 0 && spanEnd > spanStart) {
					text.removeSpan(previousSpan)
					spanRef.element = BackgroundColorSpan(colorRef.color)
					text.setSpan(spanRef.element, spanStart, spanEnd, 0)
				}
			}
		}
	}

	override fun onStartTrackingTouch(discreteSeekBar: DiscreteSeekBar?) {}

	override fun onStopTrackingTouch(discreteSeekBar: DiscreteSeekBar?) {}
}
