/*
 * Shows a list of series chapters loaded from a serialized file named in the fragment arguments.
 * Single taps open a chapter, and long presses enter a multi-selection action mode. onCreateView
 * loads the list, and onViewCreated binds it to a fast-scroll recycler view and switches between
 * the list and an empty placeholder. onResume adjusts the host MainActivity's action bar and
 * window flags. handleBack deletes the backing file, so the list cannot be read from it again
 * afterwards.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.l4digital.fastscroll.FastScrollRecyclerView
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import net.pelnolin.ranobe.widget.EmptyListView

class ChaptersFragment : Fragment(), ListFragmentHost {
    var source: String? = null
    lateinit var seriesChaptersBeans: ArrayList<SeriesChaptersBean>
    var actionMode: ActionMode? = null

    override fun handleBack() {
        arguments?.let {
            FileStore.deleteFile(it.getString("list_file_param"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_chapters, container, false)

        arguments?.let {
            source = it.getString("source_param")
            val file = it.getString("list_file_param")
            // The isInitialized check keeps a list that is already loaded when the view is
            // recreated, so the file is read once per fragment instance.
            if (!::seriesChaptersBeans.isInitialized)
                seriesChaptersBeans = FileStore.readSerialized(activity, file,
                        ArrayList<SeriesChaptersBean>()) as ArrayList<SeriesChaptersBean>
        }

        // Falls back to an empty list when there are no arguments, so onViewCreated always has a
        // list to bind.
        if(!::seriesChaptersBeans.isInitialized)
            seriesChaptersBeans = ArrayList()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        activity?.let { ctx ->
            if (ctx.isFinishing || ctx !is MainActivity) return

            ctx.setSwipeRefreshEnabled(false)

            ctx.supportActionBar?.title = getString(R.string.app_name)
            // The subtitle shows the source's display name, or is null when no source argument was
            // given.
            ctx.supportActionBar?.subtitle = source?.let {
                it -> ctx.getString(R.string.label_latest_source,
                    SiteRegistry.getOrCreate(it)?.displayName())
            }

            ctx.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<FastScrollRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val adapter = RecyclerViewChaptersAdapter(seriesChaptersBeans, { it, item ->
            when {
                // While an action mode is active, a tap toggles the item's selection and retitles
                // the mode with the selected count. Reaching zero selected items finishes the
                // mode.
                actionMode != null -> {
                    val fragmentAdapter = recyclerView.adapter as RecyclerViewChaptersAdapter
                    val selectedItemCount = fragmentAdapter.toggleSelection(it)

                    actionMode?.let {
                        it.title = resources.getQuantityString(R.plurals.label_chapters_selected,
                                selectedItemCount, selectedItemCount)

                        if (selectedItemCount == 0)
                            it.finish()
                    }
                }
                activity is MainActivity && !activity!!.isFinishing -> {
                    OpenChapterTask(activity!! as MainActivity, item, 0).execute()
                }
            }
        }) {
            // On a long press, the companion helper selects the item and starts the action mode.
            toggleSelection(this, it)
        }

        activity?.let {
            recyclerView.addItemDecoration(SpacingItemDecoration(it))
        }

        recyclerView.adapter = adapter

        val emptyListView = view.findViewById<EmptyListView>(R.id.emptyView)
        emptyListView.setEmptyContent(R.drawable.ic_new_releases_48dp, R.string.label_empty_list)
        // Shows the recycler view when the adapter has items and the empty placeholder otherwise.
        // A missing adapter counts as zero items.
        if (recyclerView.adapter?.itemCount ?: 0 > 0) {
            view.findViewById<FastScrollRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            view.findViewById<EmptyListView>(R.id.emptyView).visibility = View.GONE
        } else {
            view.findViewById<FastScrollRecyclerView>(R.id.recyclerView).visibility = View.GONE
            view.findViewById<EmptyListView>(R.id.emptyView).visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * The fragment's view must exist, because requireView throws otherwise. Returns true in
         * every case.
         */
        fun toggleSelection(fragment: ChaptersFragment, position: Int): Boolean {
            val recyclerView = fragment.requireView().findViewById<FastScrollRecyclerView>(R.id.recyclerView)
            val adapter = recyclerView.adapter as RecyclerViewChaptersAdapter

            adapter.toggleSelection(position)

            val activity = fragment.activity
            if(activity is MainActivity)
                activity.startSupportActionMode(ChaptersActionModeCallback(fragment))

            return true
        }
    }
}
