package unnamed

import android.widget.TextView

/**
 * Shows a seek bar's value in the text view beside it.
 */
fun setProgressText(view: TextView, value: Int) {
    // Plain number without unit or padding, for example 42 gives "42".
    view.text = value.toString()
}
