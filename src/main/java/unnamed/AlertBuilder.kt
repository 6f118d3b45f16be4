/*
 * Builds one alert view for an activity and attaches it to that activity's window decor. create
 * fades out any dismissible alert already on the decor, stores the activity in a shared weak
 * reference, and builds a new DismissibleView from the default alert layout. addButton and
 * enableSwipeToDismiss then configure that view, and show adds it on the UI thread. The activity
 * reference lives in the companion, so show uses whichever activity the latest create call stored.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import java.lang.ref.WeakReference

class AlertBuilder {
    /**
     * Stays null for a builder made directly with the constructor; then every configuration call
     * does nothing and show returns null.
     */
    private var alertView: DismissibleView? = null

    fun addButton(text: CharSequence?, style: Int, listener: View.OnClickListener?): AlertBuilder {
        val buttonView = alertView
        if (buttonView != null) {
            val button = Button(ThemedContext(buttonView.context, style),
                    null, style)
            button.text = text
            button.setOnClickListener(listener)
            buttonView.buttons.add(button)
            // Each added button halves the frame's current bottom padding, so the effect
            // compounds: 32 px becomes 16 after one button and 8 after two.
            val alertFrame = buttonView.findViewById<LinearLayout>(AlerterIds.llAlertBackground)
            alertFrame?.setPadding(alertFrame.paddingLeft,
                    alertFrame.paddingTop,
                    alertFrame.paddingRight,
                    alertFrame.paddingBottom / 2)
        }

        return this
    }

    fun enableSwipeToDismiss(): AlertBuilder {
        val view = alertView
        if (view != null) {
            val alertFrame = view.findViewById<LinearLayout>(AlerterIds.llAlertBackground)
            val listener = ViewDismissListener(view)
            alertFrame.setOnTouchListener(
                SwipeDismissTouchListener(alertFrame, listener)
            )
        }
        return this
    }

    companion object {
        private var activityRef: WeakReference<Activity>? = null

        fun create(activity: Activity): AlertBuilder {
            val layoutId = AlerterLayouts.alerter_alert_default_layout
            val builder = AlertBuilder()
            val decorView = activity.window?.decorView
            if (decorView is ViewGroup) {
                for (i in 0..decorView.childCount) {
                    val childView = decorView.getChildAt(i)
                    if (childView is DismissibleView) {
                        // Only alerts still attached to a window (non-null token) are faded to
                        // transparent, and an end action wrapping that view runs when the fade
                        // finishes.
                        if (childView.windowToken != null) {
                            ViewAnimations.animate(childView).alpha(0.0f)
                                    .let {
                                        val nextOldView = AnimationEndAction(childView)
                                        it.viewRef.get()?.animate()?.withEndAction(nextOldView)
                                    }
                        }
                    }
                }
            }
            // Shared by all builders, so a later create redirects an earlier builder's show to the
            // newer activity.
            activityRef = WeakReference(activity)
            builder.alertView = DismissibleView(activity, layoutId)
            return builder
        }
    }

    fun show(): DismissibleView? {
        activityRef?.let {
            it.get()?.runOnUiThread {
                val decorView = activityRef?.get()?.let { it.window.decorView as ViewGroup }
                // The add is posted to the UI thread, so the view returned below may not be
                // attached yet when show returns.
                decorView?.addView(alertView)
            }
        }

        return alertView
    }
}
