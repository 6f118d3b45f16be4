/*
 * Adapts a one-argument callback to TextWatcher, forwarding the current text on each change and
 * ignoring the before and after hooks.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher

internal class TextChangedListener(private val callback: Function1<CharSequence?, Unit>) : TextWatcher {

    override fun afterTextChanged(s: Editable?) { }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { callback(s) }
}
