/*
 * Forwards a row click to the holder's adapter, passing the holder's layout position read at click
 * time and the chapter bound at creation.
 */
package unnamed

import android.view.View
import net.pelnolin.ranobe.bean.SeriesChaptersBean

class ChapterClickListener(
    private val holder: RecyclerViewChaptersAdapter.ViewHolder,
    private val chapter: SeriesChaptersBean
) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.adapter.onChapterClick(holder.layoutPosition, chapter)
    }
}
