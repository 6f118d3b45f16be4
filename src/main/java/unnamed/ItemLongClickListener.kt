/*
 * Sends a chapter row's long press and layout position to the adapter's longClickListener.
 */
package unnamed

import android.view.View

class ItemLongClickListener(private val holder: RecyclerViewChaptersAdapter.ChapterHolder) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        return holder.adapter.longClickListener(holder.layoutPosition)
    }
}
