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
            var v = view as ExpandableTextView

            if (v.y) {
                // Ignores the tap while an animation is running (s_2) or when c_2 is negative.
                if (!v.y || v.s_2 || v.c_2 < 0) {
                    return
                }

                for (l in v.c_3) {
                    l.onCollapse(v)
                }

                // The current measured height is the expanded height, which animates back down to
                // the height saved in s.
                val finalHeight = v.getMeasuredHeight()

                val expandedHeight = v.s

                v.s_2 = true
                val animation = ValueAnimator.ofInt(finalHeight, expandedHeight)
                animation.addUpdateListener(CollapseUpdateListener(v))

                animation.addListener(CollapseAnimatorListener(v))

                animation.interpolator = v.s_3
                animation.duration = v.c

                animation.start()
            }
            else {
                if (v.y || v.s_2 || v.c_2 < 0) {
                    return
                }

                val listeners = v.c_3

                for (l in listeners) {
                    l.onExpand(v)
                }

                val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.EXACTLY)
                val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

                // Measures at the current line limit first, with unlimited height, so s records
                // the collapsed height to return to later.
                v.measure(widthMeasureSpec, heightMeasureSpec)
                val initialHeight = v.getMeasuredHeight()

                v.s = initialHeight

                v.s_2 = true
                // Lifting the line limit before the second measure gives the full text height to
                // animate toward.
                v.setMaxLines(Int.MAX_VALUE)

                val measureSpecWidth = View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.EXACTLY)
                val measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

                v.measure(measureSpecWidth, measureSpecHeight)
                val finalHeight = v.getMeasuredHeight()

                val expandedHeight = v.s

                val animation = ValueAnimator.ofInt(expandedHeight, finalHeight)
                animation.addUpdateListener(ExpandUpdateListener(v))

                animation.addListener(ExpandAnimatorListener(v))

                animation.interpolator = v.c_4
                animation.duration = v.c

                animation.start()
            }
        }
    }

}
