/*
 * Shows a series list with a history icon for the empty state. Its arguments supply a source, read
 * when the view is created, and a list file path, deleted on back. Each resume sets the app name
 * as the title, a subtitle naming the source, and clears the keep-screen-on flag.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.l4digital.fastscroll.FastScrollRecyclerView

import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R

class RecentNovelsFragment: RecyclerFragment(), ListFragmentHost {
	var source: String? = null

	/**
	 * Removes the file whose path came in list_file_param; missing arguments or a missing path do
	 * nothing.
	 */
	override fun handleBack() {
		val arguments = getArguments()
		if (arguments != null) {
			val string = arguments.getString("list_file_param")
			FileStore.deleteFile(string)
		}
	}

	override val emptyIconRes: Int get() {
		return R.drawable.ic_history_48dp
	}

	override val emptyTextRes: Int get() {
		return R.string.label_empty_list
	}

	override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
		val arguments = getArguments()
		// source is read before super builds the view, so it is already set when onResume runs.
		source = if(arguments != null) arguments.getString("source_param") else null
		return super.onCreateView(inflater, group, bundle)
	}

	override fun onResume() {
		super.onResume()
		val activity = activity
		// Only a live MainActivity host is updated; any other host is left as it is.
		if(activity != null && !activity.isFinishing && activity is MainActivity) {
			val mainActivity = activity as MainActivity
			val supportActionBar = mainActivity.supportActionBar
			if (supportActionBar != null) {
				supportActionBar.setTitle(getString(R.string.app_name))
			}
			if (supportActionBar != null) {
				val source = source
				// With no source the subtitle is set to null, which clears any earlier subtitle.
				val string = if (source != null)
					activity.getString(
						R.string.label_recent_source,
						SiteRegistry.getOrCreate(source)?.displayName()

					) else null
				supportActionBar.setSubtitle(string)
			}
			val window = mainActivity.getWindow()
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		}
	}

	override fun onViewCreated(view: View, bundle: Bundle?) {
		super.onViewCreated(view, bundle)
		val fastscrollrecycle = requireView().findViewById<FastScrollRecyclerView>(ResourceIds.recyclerView)
		// Null detaches any section indexer, so no section text is requested while fast scrolling.
		fastscrollrecycle.setSectionIndexer(null)
	}
}
