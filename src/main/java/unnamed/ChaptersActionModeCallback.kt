/*
 * Drives the contextual action bar used to select chapters in a ChaptersFragment. It inflates the
 * action menu, gives the live ActionMode to the fragment, and reads and writes the selection kept
 * in the RecyclerViewChaptersAdapter's selectedPositions. Download sends the selected chapters to
 * a DownloadChaptersTask and ends the mode, while select-all marks every index and updates the
 * count in the title. Ending the mode clears the fragment's reference and the selection. The
 * download, select-all and destroy paths find the list through requireView, so they need the
 * fragment's view to exist.
 */
package unnamed

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import com.l4digital.fastscroll.FastScrollRecyclerView
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.SeriesChaptersBean

class ChaptersActionModeCallback(private val fragment: ChaptersFragment) : ActionMode.Callback{

	override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
		mode?.menuInflater?.inflate(R.menu.serieschapters_online_actionmode_fragment, menu)
		return true
	}

	override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
		fragment.actionMode = mode
		// The title is set for a count of one on every prepare, however many positions are
		// currently selected.
		mode?.title = fragment.resources.getQuantityString(R.plurals.label_chapters_selected, 1, 1)
		return true
	}

	override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
		return when(item?.itemId) {
			R.id.action_download -> {
				val recycler = fragment.requireView()
					.findViewById<FastScrollRecyclerView>(R.id.recyclerView)
				val adapter = recycler.adapter as RecyclerViewChaptersAdapter
				val chapters = mutableListOf<SeriesChaptersBean>()
				// Chapters are collected in list order, not in the order they were selected, and
				// selected positions beyond the end of items are ignored.
				for((i, c) in adapter.items.withIndex()) {
					if(i in adapter.selectedPositions) {
						chapters += c
					}
				}

				if(chapters.isNotEmpty()) {
					val activity = fragment.activity
					// Returning false leaves the mode open when the activity is gone, finishing,
					// or not a MainActivity.
					if(activity != null && !activity.isFinishing && activity is MainActivity) {
						DownloadChaptersTask(
							act = activity,
							chapters = chapters,
							callback = {
								// The screen may have been left while the download ran: then there is no list to refresh.
								fragment.view
									?.findViewById<FastScrollRecyclerView>(R.id.recyclerView)
									?.adapter?.notifyDataSetChanged()
							}
						).execute()
						// Finishing here runs onDestroyActionMode, which clears selectedPositions,
						// but the task already holds its own chapters list, so the download is
						// unaffected.
						mode?.finish()
						true
					} else false
				} else false
			}
			R.id.action_select_all -> {
				val recycler = fragment.requireView()
					.findViewById<FastScrollRecyclerView>(R.id.recyclerView)
				val adapter = recycler.adapter as RecyclerViewChaptersAdapter
				adapter.selectedPositions.clear()
				// With 5 items this selects positions 0 to 4, and the title is then built for a
				// count of 5.
				for(i in 0 until adapter.items.size) {
					adapter.selectedPositions += i
				}
				adapter.notifyDataSetChanged()

				val size = adapter.selectedPositions.size
				mode?.title = fragment.resources.getQuantityString(
					R.plurals.label_chapters_selected,
					size,
					size
				)
				return true
			}
			else -> false
		}
	}

	override fun onDestroyActionMode(mode: ActionMode?) {
		// The selection is cleared and the list redrawn so that no item stays highlighted after
		// the bar closes.
		fragment.actionMode = null
		val adapter = fragment.requireView()
			.findViewById<FastScrollRecyclerView>(R.id.recyclerView)
			.adapter as RecyclerViewChaptersAdapter
		adapter.selectedPositions.clear()
		adapter.notifyDataSetChanged()
	}
}
