/*
 * Animator listener that writes each animated Int into the holder's layout height and reassigns
 * the params so the item view lays out again.
 */
package unnamed

import android.animation.ValueAnimator
import android.view.ViewGroup

internal class HeightUpdateListener(val holder: ItemHolder, val layoutParams: ViewGroup.LayoutParams) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        layoutParams.height = animation.animatedValue as Int
        holder.itemView.layoutParams = layoutParams
    }
}
