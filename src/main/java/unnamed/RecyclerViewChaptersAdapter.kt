package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.SeriesChaptersBean

/**
 * The rows of the latest-chapters list: each item is a series with the one chapter it shows
 * (chapters[0]), with its read and added flags. A tap goes to clickListener, a long press to
 * longClickListener; selectedPositions holds the rows chosen in the action mode.
 */
class RecyclerViewChaptersAdapter(
    val items: ArrayList<SeriesChaptersBean>,
    private val clickListener: (Int, SeriesChaptersBean) -> Unit,
    val longClickListener: (Int) -> Boolean
) : RecyclerView.Adapter<RecyclerViewChaptersAdapter.ChapterHolder>() {

    /**
     * Holds adapter positions, not items, so each entry refers to whatever row is at that index;
     * the set keeps the order in which rows were chosen.
     */
    val selectedPositions = LinkedHashSet<Int>()

    open class ViewHolder(view: View, val adapter: RecyclerViewChaptersAdapter) : RecyclerView.ViewHolder(view)

    class ChapterHolder(view: View, adapter: RecyclerViewChaptersAdapter) : ViewHolder(view, adapter) {
        val seriesText: TextView = view.findViewById(ResourceIds.seriesTitleTextView)
        val titleText: TextView = view.findViewById(ResourceIds.titleTextView)
        val dateText: TextView = view.findViewById(ResourceIds.dateTextView)
        val statusViewImage: ImageView = view.findViewById(ResourceIds.statusViewImageView)
        val statusAddedView: ImageView = view.findViewById(ResourceIds.statusAddedImageView)
    }

    fun onChapterClick(position: Int, chapter: SeriesChaptersBean) = clickListener(position, chapter)

    /** Selects or unselects the row and gives the number of rows now selected. */
    fun toggleSelection(position: Int): Int {
        // remove() returns true when the position was present, so one call both tests and
        // unselects; only a position not yet present is added.
        if (!selectedPositions.remove(position)) {
            selectedPositions += position
        }
        // Rebinds the row so onBindViewHolder sets its activated state from the updated set.
        notifyItemChanged(position)
        return selectedPositions.size
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterHolder =
        ChapterHolder(LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_chapters_row, parent, false), this)

    override fun onBindViewHolder(holder: ChapterHolder, position: Int) {
        val item = items[position]
        // A series with no chapters still binds, with empty title and date and both icons hidden.
        val chapter = item.chapters.firstOrNull()
        holder.seriesText.text = item.series.name
        holder.titleText.text = chapter?.chapter
        holder.dateText.text = chapter?.date
        // INVISIBLE keeps the icon's space in the layout, so rows with and without the flag line
        // up.
        holder.statusViewImage.visibility = if (chapter?.flagRead == true) View.VISIBLE else View.INVISIBLE
        holder.statusAddedView.visibility = if (chapter?.flagAdded == true) View.VISIBLE else View.INVISIBLE
        // Set on every bind, so a recycled row never keeps the selected look of its previous item.
        holder.itemView.isActivated = position in selectedPositions
        // Listeners are replaced on each bind because a holder is reused for other items and
        // positions.
        holder.itemView.setOnClickListener(ChapterClickListener(holder, item))
        holder.itemView.setOnLongClickListener(ItemLongClickListener(holder))
    }
}
