/*
 * Shows bookmarked series under letter headers, keeping all rows in items and the rows on screen
 * in visibleItems; every position taken or reported indexes visibleItems. filterItems rebuilds the
 * visible rows from a query and carries selections along by row value, toggleSelection flips one
 * row, and binding reads the selection set to shade rows. The fast scroller takes its bubble
 * letter from getSectionText.
 */
package unnamed

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.l4digital.fastscroll.FastScroller
import com.squareup.picasso.Picasso
import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.BookmarkSeriesBean
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesHeaderBean
import java.text.Collator
import java.util.Locale

class RecyclerViewBookmarkSeriesAdapter(
        items: List<ISeries>,
        val onItemClick: (RecyclerViewBookmarkSeriesAdapter, Int, BookmarkSeriesBean, View) -> Unit,
        val onItemLongClick: (RecyclerViewBookmarkSeriesAdapter, Int) -> Boolean):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        ItemSource,
        FastScroller.SectionIndexer {
    /** All the page's rows; FavoritesFragment refills it when the page reloads. */
    val items: MutableList<ISeries> = items.toMutableList()
    /**
     * Rows on screen, starting as every row; filterItems rebuilds it.
     */
    val visibleItems: MutableList<ISeries> = mutableListOf()
    /**
     * Index 0 is the bucket for names that do not start with a letter; the rest are the A to Z
     * buckets.
     */
    val sectionLetters = listOf("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
    val sectionTitles = sectionLetters.subList(1, sectionLetters.size)
    val collator: Collator = Collator.getInstance(Locale.ENGLISH)
    /**
     * Holds adapter positions in insertion order; filterItems moves them with their rows.
     */
    val selectedPositions: MutableSet<Int> = linkedSetOf()

    init {
        visibleItems.addAll(items)
        // Primary strength ignores case and accents, so getSectionText puts "émile" under "E".
        collator.strength = Collator.PRIMARY
    }

    override fun getItem(position: Int): Any {
        return visibleItems[position]
    }

    override fun getItemCount(): Int {
        return visibleItems.size
    }

    /**
     * Header ids carry the name's hash in the high 32 bits, e.g. hash 3 gives 12_884_901_888;
     * other rows must be BookmarkSeriesBean and use the id's hash widened to Long, e.g. 3 stays 3.
     */
    override fun getItemId(position: Int): Long {
        val item = visibleItems[position]

        return if (item is SeriesHeaderBean) {
            item.name.hashCode().toLong() shl 32
        } else {
            (item as BookmarkSeriesBean).id.hashCode()
        }.toLong()
    }

    /**
     * Type 1 means header and 2 anything else, out-of-range positions included; onCreateViewHolder
     * picks the row layout by it.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < 0 || position >= visibleItems.size) {
            return 2
        }

        return when (visibleItems[position]) {
            is SeriesHeaderBean -> 1
            else -> 2
        }
    }

    /**
     * Names must be non-empty. A header returns its first character; a series whose first
     * character is not a letter returns "#", and a letter returns the A to Z title equal under the
     * collator or "?", e.g. "3 Days" gives "#", "émile" gives "E" and a Cyrillic name gives "?".
     */
    override fun getSectionText(position: Int): CharSequence {
        return when (val item = visibleItems[position]) {
            is SeriesHeaderBean -> item.name.substring(0, 1)
            is BookmarkSeriesBean -> {
                val firstLetter = item.name.substring(0, 1)
                if (!firstLetter[0].isLetter()) {
                    sectionLetters[0]
                } else {
                    sectionTitles.find { collator.equals(firstLetter, it) } ?: "?"
                }
            }
            else -> "?"
        }
    }

    /**
     * Positions are not range-checked; the one row is redrawn and the selected count returned,
     * e.g. selecting 4 while 2 and 7 are selected returns 3.
     */
    fun toggleSelection(position: Int): Int {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
        } else {
            selectedPositions.add(position)
        }
        notifyItemRangeChanged(position, 1, null)
        return selectedPositions.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = visibleItems[position]

        if (holder is HeaderViewHolder) {
            val headerItem = item as SeriesHeaderBean
            holder.itemView.findViewById<TextView>(R.id.headerTextViewId).text = headerItem.name
        } else if (holder is SeriesViewHolder) {
            val seriesItem = item as BookmarkSeriesBean

            // The cover loads twice: into the foreground image with a spinner and a broken-image
            // icon on error, and, without those, into the background image.
            if (seriesItem.imageUrl != null) {
                val loader = Picasso.get()
                val request = loader.load(seriesItem.imageUrl)
                // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha.
                request.config(Bitmap.Config.RGB_565)
                request.placeholder(IndeterminateCircularProgressDrawable(holder.itemView.context))
                request.error(R.drawable.ic_broken_image_24dp)
                request.noFade()
                request.fit()
                request.centerCrop()
                request.into(holder.itemView.findViewById<ImageView>(R.id.seriesImageView), null)

                val backgroundRequest = loader.load(seriesItem.imageUrl)
                backgroundRequest.config(Bitmap.Config.RGB_565)
                backgroundRequest.noFade()
                backgroundRequest.fit()
                backgroundRequest.centerCrop()
                backgroundRequest.into(holder.itemView.findViewById<ImageView>(R.id.backgroundSeriesImageView), null)
            } else {
                // No cover: a request still running for a recycled row is cancelled and its image cleared.
                Picasso.get().load(null as String?).into(holder.itemView.findViewById<ImageView>(R.id.seriesImageView))
                Picasso.get().load(null as String?).into(holder.itemView.findViewById<ImageView>(R.id.backgroundSeriesImageView))
            }

            // Selection is looked up by the holder's layout position: a selected row hides its
            // background image and gets the selected color below.
            holder.itemView.findViewById<ImageView>(R.id.backgroundSeriesImageView)
                    .visibility =
                    if (selectedPositions.contains(holder.layoutPosition))
                        View.INVISIBLE
                    else
                        View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.titleTextView).text = seriesItem.name
            // The name is unique per bound position, e.g. image_transition_5, so a shared-element
            // transition can pick out this cover.
            ViewCompat.setTransitionName(holder.itemView.findViewById<ImageView>(R.id.seriesImageView), "image_transition_$position")

            val site = SiteRegistry.getOrCreate(seriesItem.source)
            holder.itemView.findViewById<TextView>(R.id.sourceTextView).text = site?.displayName() ?: ""
            holder.itemView.findViewById<TextView>(R.id.updateTextView).visibility = if (seriesItem.hasUpdates) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.updateCountTextView).visibility = if (seriesItem.updatesCount > 0) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.updateCountTextView).text = seriesItem.updatesCount.toString()
            // Unselected rows are set back to transparent because a recycled holder may still show
            // a selected row's color.
            holder.itemView.setBackgroundResource(if (selectedPositions.contains(holder.layoutPosition)) R.color.backgroundSelected else android.R.color.transparent)

            // Fresh listeners on every bind hold the current holder and bean.
            holder.itemView.setOnClickListener(
                    BookmarkSeriesClickListener(holder, seriesItem))
            holder.itemView.setOnLongClickListener(BookmarkSeriesLongClickListener(holder))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when {
            viewType == 1 -> {
                val view = inflater.inflate(R.layout.recyclerview_series_header_row, parent, false)
                HeaderViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.recyclerview_series_row, parent, false)
                SeriesViewHolder(view)
            }
        }
    }

    /**
     * Filters the visible items by the query provided, matching series names ignoring case.
     * Section headers are kept only when the next kept item is a series.
     */
    fun filterItems(query: String?): Int {
        // The rows selected before, by value: the page reload brings equal beans.
        val selectedItems = selectedPositions.mapNotNull { visibleItems.getOrNull(it) }
        // Positions past the end are dropped by getOrNull, and the rows are read before the list
        // is cleared.
        visibleItems.clear()

        if (query == null || query.isEmpty()) {
            visibleItems.addAll(items)
        } else {
            // Every header passes, plus series whose names contain the query ignoring case; the
            // sequence is lazy, so each pass below runs the filter again.
            val matches = items.asSequence().filter(SeriesFilterPredicate(query))
            // Get the last index of the items that match the filter predicate
            var lastIndex = -1
            matches.forEachIndexed { index, _ -> lastIndex = index }
            // count is the number of matches, 0 when none match.
            val count = lastIndex + 1
            // Only include the section header items that belong to filtered items
            matches.filterIndexedTo(visibleItems) { index, item ->
                item is BookmarkSeriesBean ||
                        (index < count - 1 && item is SeriesHeaderBean &&
                        matches.elementAt(index + 1) is BookmarkSeriesBean)
            }
        }

        // A selected row still shown stays selected at its new position.
        selectedPositions.clear()
        // Rows are compared by equality, so each shown row equal to a formerly selected one is
        // selected again.
        visibleItems.forEachIndexed { index, item -> if (item in selectedItems) selectedPositions.add(index) }

        // A full redraw, since rows may move, appear or vanish; the result counts shown rows,
        // headers included.
        notifyDataSetChanged()
        return visibleItems.size
    }

    class SeriesFilterPredicate(val query: String) : (ISeries) -> Boolean {
        override fun invoke(seriesItem: ISeries): Boolean {
            return seriesItem is SeriesHeaderBean ||
                    (seriesItem is BookmarkSeriesBean && seriesItem.name.contains(query, ignoreCase = true))
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class SeriesViewHolder(view: View) : RecyclerView.ViewHolder(view) { val adapter get() = this@RecyclerViewBookmarkSeriesAdapter }
}
