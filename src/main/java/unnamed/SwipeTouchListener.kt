package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A [touch listener][View.OnTouchListener] that can be added to a [View] to give it the possibility to be dismissed by a swipe.
 *
 *
 * The view will be dismissed (by letting it fade out), when it is is swiped for more than half of it's width or when the
 * cross velocity is in the range of vertical to horizontal speed, with a preference for horizontal swipes.
 */
class SwipeTouchListener(val hostView: View, val callback: DismissCallback) : View.OnTouchListener {
    var velocityTracker: VelocityTracker? = null
    val slop: Int
    val minFlingVelocity: Int
    val animTime: Long
    var viewWidth = 1 // 1 and not 0 to prevent dividing by zero
    var downX = 0f
    var downY = 0f
    var translationX = 0f
    var swiping = false
    var dragDirection = 0

    init {
        val vc = ViewConfiguration.get(hostView.context)
        slop = vc.scaledTouchSlop
        // Sixteen times the platform minimum, so only fast flings dismiss without passing half the
        // width.
        minFlingVelocity = vc.scaledMinimumFlingVelocity * 16
        animTime = hostView.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }

    // Shift the event by the current swipe translation so its x position stays
    // relative to where the view was before it was moved
    override fun onTouch(v: View, e: MotionEvent): Boolean {
        e.offsetLocation(translationX, 0f)
        // Width is 0 before layout, so it is re-read on each touch until a real width is known.
        if (viewWidth < 2) {
            viewWidth = hostView.width
        }
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.rawX
                downY = e.rawY
                // The tracker exists only when dismissal is allowed. Other actions return early
                // without it, so the view cannot swipe.
                if (callback.canDismiss()) {
                    velocityTracker = VelocityTracker.obtain()
                    velocityTracker!!.addMovement(e)
                }
                callback.onTouch(v, true)
                // Not consumed, so the view still receives the down event for its own clicks.
                return false
            }
            MotionEvent.ACTION_CANCEL -> {
                val tracker = velocityTracker
                // Reset only when a gesture was being tracked.
                if (tracker != null) {
                    hostView.animate()
                            .translationX(0f)
                            .alpha(1f)
                            .setDuration(animTime)
                            .setListener(null)
                    tracker.recycle()
                    velocityTracker = null
                    translationX = 0f
                    downX = 0f
                    downY = 0f
                    swiping = false
                }
                return false
            }
            MotionEvent.ACTION_UP -> {
                val tracker = velocityTracker ?: return false
                val deltaX = e.rawX - downX
                tracker.addMovement(e)
                // Units of 1000 give velocities in pixels per second.
                tracker.computeCurrentVelocity(1000)
                val velocityX = tracker.xVelocity
                val absVelocityX = abs(velocityX)
                val absVelocityY = abs(tracker.yVelocity)
                var dismiss = false
                var dismissRight = false
                // Distance rule: with width 400, a swipe of more than 200 either way dismisses.
                if (abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true
                    dismissRight = deltaX > 0
                } else if (minFlingVelocity <= absVelocityX && absVelocityY < absVelocityX && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = velocityX < 0 == deltaX < 0
                    dismissRight = tracker.xVelocity > 0
                }
                if (dismiss) {
                    // dismiss
                    hostView.animate()
                            .translationX(if (dismissRight) viewWidth.toFloat() else -viewWidth.toFloat())
                            .alpha(0f)
                            .setDuration(animTime)
                            .setListener(object : AnimatorListenerAdapter() {
                                // After fading out, the row height animates down to 1 before the
                                // callback.
                                override fun onAnimationEnd(animation: Animator) {
                                    val lp = hostView.layoutParams
                                    val originalHeight = hostView.height
                                    val animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animTime)

                                    animator.addListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator) {
                                            // onDismiss runs before alpha, translation and height
                                            // are restored, so the view can be reused afterwards.
                                            callback.onDismiss(hostView)
                                            hostView.alpha = 1f
                                            hostView.translationX = 0f
                                            lp.height = originalHeight
                                            hostView.layoutParams = lp
                                        }
                                    })

                                    animator.addUpdateListener { valueAnimator ->
                                        lp.height = valueAnimator.animatedValue as Int
                                        hostView.layoutParams = lp
                                    }
                                    animator.start()
                                }
                            })
                } else if (swiping) {
                    // cancel
                    hostView.animate()
                            .translationX(0f)
                            .alpha(1f)
                            .setDuration(animTime)
                            .setListener(null)
                    // The client hears about the release only when a started swipe is cancelled.
                    callback.onTouch(v, false)
                }
                // Clears all gesture state for the next touch, whatever the outcome.
                tracker.recycle()
                velocityTracker = null
                translationX = 0f
                downX = 0f
                downY = 0f
                swiping = false
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                val tracker = velocityTracker ?: return false
                tracker.addMovement(e)
                val deltaX = e.rawX - downX
                val deltaY = e.rawY - downY
                // A swipe starts when horizontal travel passes slop and vertical travel is under
                // half of it. With slop 16 and dx 40, |dy| must stay below 20.
                if (abs(deltaX) > slop && abs(deltaY) < abs(deltaX) / 2) {
                    swiping = true
                    // The view is offset by slop in the drag direction, so it does not jump by the
                    // slop distance when swiping starts.
                    dragDirection = if (deltaX > 0) slop else -slop
                    // Keeps the parent from intercepting the rest of the gesture.
                    hostView.parent.requestDisallowInterceptTouchEvent(true)

                    // send a cancel event to the view
                    val cancelEvent = MotionEvent.obtain(e)
                    // A cancel makes the view drop its own handling of this gesture, such as a
                    // pending click.
                    cancelEvent.action = MotionEvent.ACTION_CANCEL or (e.actionIndex shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    hostView.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                if (swiping) {
                    // Kept so later events can be shifted by it at the start of onTouch.
                    translationX = deltaX
                    hostView.translationX = deltaX - dragDirection
                    // Fades linearly to 0 at half the width: width 400 and deltaX 100 give alpha
                    // 0.5.
                    hostView.alpha = max(0f, min(1f, 1f - 2f * abs(deltaX) / viewWidth))

                    // Consumed while swiping, so the view itself gets no move events.
                    return true
                }
                return false
            }
            else -> {
                v.performClick()
                return false
            }
        }
    }

    /**
     * The callback interface used by the SwipeTouchListener to inform its client
     * about a successful dismissal of the view for which it was created.
     */
    interface DismissCallback {
        /**
         * Called to determine whether this view should be dismissed or not.
         */
        fun canDismiss(): Boolean

        /**
         * Called once the view is dismissed.
         */
        fun onDismiss(view: View)

        /**
         * Called from onTouch() in this class.
         *
         * @param down true for DOWN event, false for UP.
         */
        fun onTouch(v: View, down: Boolean)
    }
}
