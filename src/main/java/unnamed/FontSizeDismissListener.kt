/*
 * Stores the font size chosen on a dialog's seek bar when that dialog closes, in the default
 * shared preferences of the reading fragment's activity.
 */
package unnamed

import android.content.DialogInterface
import android.view.View
import android.widget.SeekBar
import androidx.preference.PreferenceManager
import net.pelnolin.ranobe.R

class FontSizeDismissListener : DialogInterface.OnDismissListener {
    private lateinit var fragment: ReadingFragment
    private lateinit var view: View;

    constructor(view: View, fragment: ReadingFragment) : super() {
        this.view = view
        this.fragment = fragment
    }

    override fun onDismiss(di: DialogInterface) {
        fragment.activity?.let {
            val editor = PreferenceManager.getDefaultSharedPreferences(it).edit()
            val ds: SeekBar = view.findViewById(R.id.seekBarSize)
            // The bar's progress is offset by 12, so progress 6 saves 18 under "font_size_sp";
            // nothing is written when the fragment has no activity.
            editor.putInt("font_size_sp", ds.progress + 12).apply()
        }
    }
}
