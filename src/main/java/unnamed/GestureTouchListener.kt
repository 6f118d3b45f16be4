/*
 * Forwards a view's touch events to the ReadingFragment's gesture detector; kinds 0 and 1 act the
 * same, and any other kind throws.
 */
package unnamed

import android.view.MotionEvent
import android.view.View

class GestureTouchListener(val kind: Int, val fragment: Any) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
            return when (kind) {
                0 -> (fragment as ReadingFragment).mGestureDetector.onTouchEvent(event)
                1 -> (fragment as ReadingFragment).mGestureDetector.onTouchEvent(event)
                else -> throw NullPointerException()
            }
    }
}
