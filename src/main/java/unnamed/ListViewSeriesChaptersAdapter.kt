/*
 * Shows a fixed list of chapters as ListView rows. A ViewHolder stored in each row's tag keeps the
 * child views found on first inflation, so recycled rows skip findViewById. Each row shows the
 * title, the date and two icons for the read and added flags.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean

class ListViewSeriesChaptersAdapter(private val chapters: List<ChapterBean>) : BaseAdapter()
{
	/**
	 * Fields are nullable and every write below uses ?., so a view missing from the layout is
	 * skipped instead of crashing.
	 */
	class ViewHolder
	{
		var statusViewImage: ImageView? = null
		var titleText: TextView? = null
		var statusAddedView: ImageView? = null
		var dateText: TextView? = null
	}

	override fun getCount(): Int = chapters.size
	override fun getItem(i: Int): Any = chapters[i]
	/**
	 * The row position doubles as the item id.
	 */
	override fun getItemId(i: Int): Long = i.toLong()

	override fun getView(i: Int, view: View?, parent: ViewGroup): View
	{
		val view_: View
		val holder: ViewHolder

		val inflater = LayoutInflater.from(parent.context)

		if (view == null)
		{
			view_ = inflater.inflate(R.layout.listview_series_chapters_row, parent, false)
			holder = ViewHolder()
			holder.titleText = view_.findViewById(ResourceIds.titleTextView)
			holder.dateText = view_.findViewById(ResourceIds.dateTextView)
			holder.statusViewImage = view_.findViewById(ResourceIds.statusViewImageView)
			holder.statusAddedView = view_.findViewById(ResourceIds.statusAddedImageView)
			view_.tag = holder
		}
		else
		{
			// A recycled view always carries the ViewHolder this adapter set in its tag when the
			// view was first inflated.
			holder = (view.tag as ViewHolder)
			view_ = view
		}

		val chapter = chapters[i]

		holder.titleText?.text = chapter.chapter
		holder.dateText?.text = chapter.date

		// INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not a
		// chapter is read or added.
		holder.statusViewImage?.visibility = if (chapter.flagRead) View.VISIBLE else View.INVISIBLE
		holder.statusAddedView?.visibility = if (!chapter.flagAdded) View.INVISIBLE else View.VISIBLE

		return view_
	}
}
