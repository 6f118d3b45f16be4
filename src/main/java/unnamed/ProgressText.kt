package unnamed

import android.widget.TextView

/**
 * Shows a seek bar's value in the text view beside it. The name argument is the view's name in
 * the layout and only tells which view it is.
 */
fun setProgressText(view: TextView, name: String, value: Int) = setProgressText(view, value)

fun setProgressText(view: TextView, value: Int) {
    view.text = value.toString()
}

@JvmName("setProgressTextOf")
fun TextView.setProgressText(name: String, value: Int) = setProgressText(this, value)

fun AppUtils.showProgress(view: TextView, value: Int) = setProgressText(view, value)
