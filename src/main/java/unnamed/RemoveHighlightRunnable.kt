/*
 * Removes the span recorded in the helper from the text, if any, then clears the record so later
 * runs do nothing.
 */
package unnamed

import android.text.SpannableString

class RemoveHighlightRunnable(val text: CharSequence, val highlightHelper: ReadingFragment.HighlightHelper) : Runnable {

    override fun run() {
        highlightHelper.span
                ?.apply {
                    (text as SpannableString).removeSpan(this)
                }
        highlightHelper.span = null
    }
}
