/*
 * Handles the result of a font request for the reading screen. On failure it shows an error
 * message, if the fragment still has an activity. On success it saves the font name under
 * font_family and sets the typeface on the htmlText view when that view exists.
 */
package unnamed

import android.graphics.Typeface
import androidx.core.provider.FontsContractCompat
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import org.sufficientlysecure.htmltextview.HtmlTextView

class FontLoadCallback(val parent: MainActivity, val fragment: ReadingFragment, val font: String) : FontsContractCompat.FontRequestCallback() {

    override fun onTypefaceRequestFailed(reason: Int) {
        fragment.activity?.apply {
            ChapterStore.showMessage(this, R.string.label_load_font_error)
        }
    }

    override fun onTypefaceRetrieved(type: Typeface) {
        PreferenceHelper.getDefaultSharedPreferences(parent).edit().putString("font_family", font).apply()
        (fragment.cachedViewById(ResourceIds.htmlText) as HtmlTextView?)?.apply {
            setTypeface(type)
        }
    }
}
