/*
 * Focuses the view and asks the input method manager to show the soft keyboard for it implicitly.
 * The view must be an EditText, or the cast throws.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class FocusAndShowKeyboardRunnable(private val view: View, private val fragment: FragmentHost) : Runnable {

    override fun run() {
        (view as EditText).let {
            it.requestFocus()
            (fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
