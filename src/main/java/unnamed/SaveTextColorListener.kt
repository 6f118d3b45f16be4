/*
 * Handles the confirm click of a color dialog. It reads three seek bars in the dialog view as red,
 * green and blue, packs them into one color and saves it under the text_color preference. It then
 * recolors the reading fragment's HTML text at once, so the change shows without a reload.
 */
package unnamed

import android.content.DialogInterface
import android.graphics.Color
import android.preference.PreferenceManager
import android.view.View
import net.pelnolin.ranobe.R
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.sufficientlysecure.htmltextview.HtmlTextView

class SaveTextColorListener(val view: View, val host: ReadingFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, button: Int) {
        val red = view.findViewById<DiscreteSeekBar>(R.id.seekBarRed).progress
        val green = view.findViewById<DiscreteSeekBar>(R.id.seekBarGreen).progress
        val blue = view.findViewById<DiscreteSeekBar>(R.id.seekBarBlue).progress

        // Color.rgb sets full alpha, so progress values 255, 128 and 0 give the opaque color
        // 0xFFFF8000.
        val color = Color.rgb(red, green, blue)

        // activity is null once the fragment is detached, and nothing is saved or recolored then
        // or while the activity is finishing.
        host.activity?.let {
            if (!it.isFinishing) {
                PreferenceManager.getDefaultSharedPreferences(it).edit().putInt("text_color", color).apply()
                // requireView throws IllegalStateException if the fragment has no view at this
                // point.
                host.requireView().findViewById<HtmlTextView>(R.id.htmlText).setTextColor(color)
            }
        }
    }
}
