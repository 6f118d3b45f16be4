/*
 * Forwards a tap on a bookmarked series row to the adapter's onItemClick handler, passing the
 * adapter, the row's layout position at click time, the series and the row's image view.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import net.pelnolin.ranobe.bean.BookmarkSeriesBean

class BookmarkSeriesClickListener(
    private val holder: RecyclerViewBookmarkSeriesAdapter.SeriesViewHolder,
    private val series: BookmarkSeriesBean
) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.onItemClick.invoke(
            holder.adapter,
            holder.layoutPosition,
            series,
            holder.itemView.findViewById<ImageView>(ResourceIds.seriesImageView)
        )
    }
}
