/*
 * Dialog button handler that removes the saved background_color preference and clears the
 * background of the reading fragment's HTML text view.
 */
package unnamed

import android.content.DialogInterface
import org.sufficientlysecure.htmltextview.HtmlTextView

class ClearBackgroundListener(private val fragment: ReadingFragment) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Does nothing when the fragment has no activity or its activity is finishing.
        fragment.activity?.takeIf { !it.isFinishing }?.let {
            PreferenceHelper.getDefaultSharedPreferences(it).edit().remove("background_color").apply()
            (fragment.cachedViewById(
                ResourceIds.htmlText
            ) as HtmlTextView).background = null
        }
    }
}
