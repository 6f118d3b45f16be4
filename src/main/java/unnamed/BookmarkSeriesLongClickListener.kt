/*
 * Routes a long press on a series row to the adapter's onItemLongClick handler, whose Boolean
 * result is returned as whether the press was consumed.
 */
package unnamed

import android.view.View

class BookmarkSeriesLongClickListener(
    private val holder: RecyclerViewBookmarkSeriesAdapter.SeriesViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean = holder.adapter.onItemLongClick.invoke(
        holder.adapter,
        holder.layoutPosition
    )
}
