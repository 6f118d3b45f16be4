package unnamed

import android.animation.ValueAnimator
import android.view.View
import at.blogc.android.views.ExpandableTextView

/**
 * Toggles an ExpandableTextView between collapsed and expanded with a height animation. It is
 * stateless, so one shared instance serves every view.
 */
object ExpandToggleClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        if (view is ExpandableTextView) {
            // The view animates its own height between its collapsed and full size.
            view.toggle()
        }
    }

}
