/*
 * Turns the same three red, green and blue seek bars into a color, as the text color dialog does,
 * but stores the result under tts_text_color. No view is recolored here, so the new value only
 * takes effect where that preference is read.
 */
package unnamed

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

class SaveTtsColorListener(val view : View, private val fragment: ReadingFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val red = view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarRed).progress
        val green = view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarGreen).progress
        val blue = view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarBlue).progress
        val color = Color.rgb(red, green, blue)
        val context = fragment.activity

        // activity is null when the fragment is detached, and the preference write is skipped then
        // and while the activity is finishing.
        if (context != null && !context.isFinishing) {
            // The block-taking apply is Kotlin's scope function, which returns the editor, and the
            // trailing apply() is then called on that editor.
            PreferenceHelper.getDefaultSharedPreferences(context).edit().apply{
                putInt("tts_text_color", color)
            }.apply()
        }
    }
}
