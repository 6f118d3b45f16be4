/*
 * Reacts to user moves of the blue seek bar in a color dialog: it shows the new value, builds a
 * color from the red and green bars plus this value, and stores it in the shared ColorHolder. It
 * then replaces the background span over the highlighted text range with one of that color. The
 * span and color holders are shared references, so the caller sees the new span and color.
 */
package unnamed

import android.graphics.Color
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.View
import android.widget.TextView
import net.pelnolin.ranobe.R
import kotlin.jvm.internal.Ref.ObjectRef
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

class TtsColorBlueListener: DiscreteSeekBar.OnProgressChangeListener {
    private var view: View
    private var spanStart = -1
    private var spanEnd = -1
    private var text: CharSequence
    private var spanHolder: ObjectRef<BackgroundColorSpan?>
    private var colorHolder: ColorHolder;
    constructor(view: View, spanHolder: ObjectRef<BackgroundColorSpan?>, colorHolder: ColorHolder, spanStart:Int, spanEnd: Int, text: CharSequence) {
        this.view = view
        this.colorHolder = colorHolder
        this.spanStart = spanStart
        this.spanEnd = spanEnd
        this.text = text
        this.spanHolder = spanHolder
    }

    override fun onProgressChanged(ds: DiscreteSeekBar, value: Int, fromUser: Boolean) {
        if (fromUser) {
            setProgressText(view.findViewById<TextView>(R.id.textViewBlueProgress), value)
            val sp = spanHolder.element
            // With no existing span, the color is not updated at all.
            if (sp != null) {
                val ds: DiscreteSeekBar = view.findViewById(R.id.seekBarRed)
                val red = ds.progress
                val ds2: DiscreteSeekBar = view.findViewById(R.id.seekBarGreen)
                val green = ds2.progress
                colorHolder.color = Color.rgb(red, green, value)
                spanHolder.element = BackgroundColorSpan(colorHolder.color)
                // The span is redrawn only in a SpannableString and only for a nonempty range,
                // such as 5 to 9; otherwise only the holders change.
                if (text is SpannableString) {
                    val raw = text as SpannableString
                    if (spanStart >= 0 && spanEnd > spanStart) {
                        raw.removeSpan(sp)
                        spanHolder.element = BackgroundColorSpan(colorHolder.color)
                        raw.setSpan(spanHolder.element, spanStart, spanEnd, 0)
                    }
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {}
    override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {}
}
