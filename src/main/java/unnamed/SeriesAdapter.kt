/*
 * Backs a RecyclerView list that mixes header rows and series rows, and every lookup reads
 * filteredItems, so changing that list changes what is shown. Series rows get cover and background
 * images through Picasso, a title, an optional source name and a click listener. The adapter also
 * supplies fast-scroll section text, matching first letters against A–Z with an English collator
 * that ignores case and accents.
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
import com.squareup.picasso.RequestCreator
import java.text.Collator
import java.util.ArrayList
import java.util.Locale

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable

import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesHeaderBean

class SeriesAdapter(@JvmField val series: ArrayList<ISeries>, @JvmField val showSource: Boolean = false, @JvmField val onSeriesClick: Function2<Int, SeriesBean, Unit>): RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemSource, FastScroller.SectionIndexer {
	/**
	 * items and filteredItems each get the constructor's elements, so later changes to series
	 * itself don't reach them.
	 */
	@JvmField val items = ArrayList<ISeries>()
	/** The items shown: all of them, or those the search filter kept (FilterableSeriesListFragment). */
	@JvmField val filteredItems = ArrayList<ISeries>()
	/**
	 * Index 0, "#", is the bucket for names that don't start with a letter; sectionLetters drops
	 * it so only A–Z are matched.
	 */
	@JvmField val sectionHeaders = listOf("#", "A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z")
	@JvmField val sectionLetters = sectionHeaders.subList(1, sectionHeaders.size)
	@JvmField val collator: Collator = Collator.getInstance(Locale.ENGLISH)

	init{
		items.addAll(series)
		filteredItems.addAll(series)
		// PRIMARY strength compares base letters only, so "a", "A" and "á" all match section "A".
		collator.strength = Collator.PRIMARY
	}

	override fun getItem(position: Int): Any {
		return filteredItems[position]
	}

	override fun getItemCount(): Int {
		return filteredItems.size
	}

	/**
	 * Headers put their name's hash in the upper 32 bits and series put their id's hash in the
	 * lower bits, sign-extended; for example, a hash of 1 gives 4294967296 for a header and 1 for
	 * a series. Any item that isn't a header must be a SeriesBean, or the cast throws.
	 */
	override fun getItemId(position: Int): Long {
		val item = filteredItems[position]
		return if (item is SeriesHeaderBean)
			item.name.hashCode().toLong() shl 32
		else
			(item as SeriesBean).id.hashCode().toLong()
	}

	override fun getItemViewType(position: Int): Int {
		// 1 means header and 2 means anything else, including an out-of-range position;
		// onCreateViewHolder maps the same numbers to layouts.
		return if (position >= 0 && position < filteredItems.size && filteredItems[position] is SeriesHeaderBean) 1 else 2
	}

	/**
	 * Headers give their first character unchanged. Series give "#" when the first character isn't
	 * a letter, the matching A–Z letter when the collator finds one, and "?" otherwise, as for
	 * "Ж". An empty name makes substring throw.
	 */
	override fun getSectionText(position: Int): CharSequence {
		val item = filteredItems[position]
		val section: String
		if(item is SeriesHeaderBean){
			val name = item.name
			section = name.substring(0, 1)
		}else if(item is SeriesBean){
			val name = item.name
			val firstLetter = name.substring(0, 1)
			if(!Character.isLetter(firstLetter[0])) {
				return sectionHeaders.get(0)
			}else{
				for (letter in sectionLetters) {
					if (collator.equals(firstLetter, letter)) {
						return letter
					}
				}
				section = "?"
			}
		}else{
			section = "?"
		}
		return section
	}


	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
		val item = filteredItems.get(i)
		// The branch follows the holder's class, which matches the item because both come from
		// getItemViewType.
		if(holder is SeriesAdapter.HeaderViewHolder){
			val bean = item as SeriesHeaderBean
			val headerView = holder.itemView.findViewById<TextView>(ResourceIds.headerTextViewId)
			headerView.setText(bean.name)
		}else {
			if (holder is SeriesAdapter.SeriesViewHolder) {
				val bean = item as SeriesBean

				if ((bean.imageUrl != null)) {
					val loader: Picasso = Picasso.get()
					val request: RequestCreator = loader.load(bean.imageUrl)
					// RGB_565 stores 2 bytes per pixel instead of the 4 that ARGB_8888 uses,
					// halving bitmap memory.
					request.config(Bitmap.Config.RGB_565)
					val placeholder = IndeterminateCircularProgressDrawable(holder.itemView.context)
					request.placeholder(placeholder)
					request.error(R.drawable.ic_broken_image_24dp)
					// fit() waits until the ImageView is measured and resizes to it; centerCrop
					// fills the view and trims the overflow.
					request.fit()
					request.centerCrop()
					val imageView: ImageView = holder.itemView.findViewById<ImageView>(ResourceIds.seriesImageView)
					request.into(imageView, null)
					// The same URL is requested again for the background, without a placeholder or
					// an error drawable.
					val backgroundRequest: RequestCreator = loader.load(bean.imageUrl)
					backgroundRequest.config(Bitmap.Config.RGB_565)
					backgroundRequest.fit()
					backgroundRequest.centerCrop()
					val backgroundImageView: ImageView = holder.itemView.findViewById<ImageView>(ResourceIds.backgroundSeriesImageView)
					backgroundRequest.into(backgroundImageView, null)
				} else {
					// No cover: a request still running for a recycled row is cancelled and its image cleared.
					Picasso.get().load(null as String?).into(holder.itemView.findViewById<ImageView>(ResourceIds.seriesImageView))
					Picasso.get().load(null as String?).into(holder.itemView.findViewById<ImageView>(ResourceIds.backgroundSeriesImageView))
				}

				val titleView: TextView = holder.itemView.findViewById<TextView>(ResourceIds.titleTextView)
				titleView.setText(bean.name)

				val seriesView: ImageView = holder.itemView.findViewById<ImageView>(ResourceIds.seriesImageView)
				// Each position gets its own transition name, for example "image_transition_3", so
				// rows never share one.
				ViewCompat.setTransitionName(seriesView, "image_transition_$i")

				if(showSource) {
					val sourceTextView: TextView = holder.itemView.findViewById<TextView>(ResourceIds.sourceTextView)
					// A null result from SiteRegistry shows an empty string.
					sourceTextView.setText(SiteRegistry.getOrCreate(bean.source)?.displayName()?:"")
				}


				// setOnClickListener replaces the listener set for this row's previous item, so a
				// recycled row reports its current bean.
				holder.itemView.setOnClickListener(SeriesClickListener(holder, bean))

			}
		}
	}

	override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder{
		val inflater = LayoutInflater.from(group.context)
		// viewType 1 inflates a header row; any other value inflates a series row.
		return when(i) {
			1 -> {
				val view = inflater.inflate(R.layout.recyclerview_series_header_row, group, false)
				HeaderViewHolder(view)
			}
			else -> {
				val view: View = inflater.inflate(R.layout.recyclerview_series_row, group, false)
				SeriesViewHolder(view)
			}
		}
	}



	/**
	 * Both holders are inner classes and keep a reference to this adapter; SeriesViewHolder
	 * exposes it as adapter.
	 */
	inner class HeaderViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
	inner class SeriesViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) { val adapter get() = this@SeriesAdapter }
}
