/*
 * Picasso callback for the series thumbnail. When the image loads, it narrows the view so a
 * portrait image keeps its shape at the fixed layout height. For example, 300×450 at height 150
 * gives width 100. Landscape images and load errors leave the layout alone.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Callback

class HeaderImageLoadCallback(
    label: String,
    fragment: SeriesChaptersFragment,
    private val headerInfoView: View,
    extraView: View
) :
    Callback {
    override fun onSuccess() {
        headerInfoView.findViewById<ImageView>(ResourceIds.imageViewSeriesMini).drawable?.apply {
            // Width is only ever reduced for taller-than-wide images; square and wide images keep
            // the original width.
            if (intrinsicWidth < intrinsicHeight) {
                headerInfoView.findViewById<ImageView>(ResourceIds.imageViewSeriesMini).layoutParams.width = (
                        intrinsicWidth / intrinsicHeight.toDouble() * headerInfoView.findViewById<ImageView>(
                            ResourceIds.imageViewSeriesMini
                        ).layoutParams.height
                        ).toInt()
            }
        }
    }
    override fun onError(e: Exception?) {
    }
}
