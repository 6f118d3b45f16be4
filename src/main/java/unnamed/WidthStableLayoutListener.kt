/*
 * Layout listener that calls back whenever the view has a nonzero size and a new measured width,
 * and unregisters itself once a layout repeats the last width.
 */
package unnamed

import android.view.View
import android.view.ViewTreeObserver

class WidthStableLayoutListener(val view: View, val callback: (View) -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {
    var lastWidth: Int? = null

    override fun onGlobalLayout() {
        if (lastWidth == view.measuredWidth) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } else if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            lastWidth = view.measuredWidth
            callback.invoke(view)
        }
    }
}
