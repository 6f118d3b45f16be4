/*
 * Highlights a range of text with a background color read from the tts_text_color preference. It
 * records the span in the helper so RemoveHighlightRunnable can remove it later.
 */
package unnamed

import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import net.pelnolin.ranobe.MainActivity

class SetHighlightRunnable (val parent: MainActivity, val text: CharSequence, val start_: Int, val _end_: Int, val highlightHelper: ReadingFragment.HighlightHelper) : Runnable {

    override fun run() {
            val color = PreferenceHelper.getDefaultSharedPreferences(parent).getInt(
                    "tts_text_color", 0xFFBAE1FF.toInt()
            )
            highlightHelper.span = BackgroundColorSpan(color)
            (text as SpannableString).setSpan(
                    highlightHelper.span,
                    start_, start_ + _end_,
                    0
            )
    }
}
