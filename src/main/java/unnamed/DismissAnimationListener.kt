/*
 * Runs when the swipe-dismiss animation ends: tells the callback the host view was dismissed, then
 * resets its alpha, horizontal offset and height to the original value so the view shows normally
 * again.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup

class DismissAnimationListener(
    private val holder: SwipeDismissTouchListener,
    private val layoutParams: ViewGroup.LayoutParams,
    private val originalHeight: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        holder.callback.onDismiss(holder.hostView)
        holder.hostView.alpha = 1f
        holder.hostView.translationX = 0f
        layoutParams.height = originalHeight
        holder.hostView.layoutParams = layoutParams
    }
}
