/*
 * Forwards a row click to the adapter's onSeriesClick, passing the holder's position and the
 * series bound to it.
 */
package unnamed

import android.view.View
import net.pelnolin.ranobe.bean.SeriesBean

class SeriesClickListener(private val holder : SeriesAdapter.SeriesViewHolder, private val series : SeriesBean)
    : View.OnClickListener {
    override fun onClick(view: View) {
        // layoutPosition is read when the click happens, so it reflects moves made after the row
        // was bound.
        holder.adapter.onSeriesClick.invoke(holder.layoutPosition, series)
    }
}
