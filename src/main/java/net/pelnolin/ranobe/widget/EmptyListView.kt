/*
 * Shows an empty-list placeholder, inflated from empty_list_view into this RelativeLayout by every
 * constructor. setEmptyContent fills in a label and an image and tints both the same grey. It
 * looks up both views through findCachedView, which keeps the views it finds in a map by id.
 */
package net.pelnolin.ranobe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import java.util.HashMap
import net.pelnolin.ranobe.R
import unnamed.ResourceIds

class EmptyListView : RelativeLayout {

    /**
     * Created on the first lookup, not in the constructors.
     */
    private var viewCache: HashMap<Int, View>? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.empty_list_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.empty_list_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.empty_list_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        inflate(context, R.layout.empty_list_view, this)
    }

    fun setEmptyContent(imageId: Int, textId: Int) {
        val textLabel = findCachedView(ResourceIds.textLabel) as TextView
        textLabel.text = context.getString(textId)

        val textColor = 0xFFBDBDBD.toInt()

        textLabel.setTextColor(textColor)

        val drawable = VectorDrawableCompat.create(resources, imageId, context.theme)
        // mutate gives this drawable its own state, so the tint does not carry over to other
        // drawables loaded from the same resource.
        drawable?.mutate()
        drawable?.setTint(textColor)

        (findCachedView(ResourceIds.imageView) as AppCompatImageView).setImageDrawable(drawable)
    }

    /**
     * An id that is not found is not cached and is searched again on each call.
     */
    fun findCachedView(id: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        var v = cache[id]
        if (v == null) {
            v = findViewById(id)
            if (v != null) {
                cache[id] = v
            }
        }
        return v
    }
}
