/*
 * Lets a swipe always dismiss the view. On dismiss it stops any running animation, hides the view
 * at once, and posts a DismissRunnable for it 100 ms later.
 */
package unnamed

import android.view.View

class ViewDismissListener(private val view: DismissibleView) : SwipeDismiss.Listener {

    override fun canDismiss(): Boolean = true

    override fun onTouch(view: View, touching: Boolean) {}

    override fun onDismiss(view: View) {
        this.view.run {
            clearAnimation()
            visibility = View.GONE
            postDelayed(DismissRunnable(this), 100L)
        }
    }

}
