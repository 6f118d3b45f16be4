/*
 * Base fragment that shows a list of series read from a serialized file, or an empty-state view
 * when that list has no items. onCreateView loads the list named by the list_file_param argument
 * into seriesBeans, and onViewCreated, which the fragment lifecycle runs afterwards, hands it to a
 * SeriesAdapter. Subclasses pick the empty-state icon and text and turn covers on through the open
 * properties, and the adapter calls loadSeriesCover to fetch the cover for a row.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.l4digital.fastscroll.FastScrollRecyclerView
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.widget.EmptyListView

abstract class BaseFragment : Fragment() {
    /**
     * Set only in onCreateView and only when arguments exist; without them, reading it in
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    lateinit var seriesBeans: ArrayList<ISeries>

    open val emptyIconRes: Int get() = R.drawable.ic_book_48dp
    open val emptyTextRes: Int get() = R.string.label_empty_list

    /** A view of this fragment's layout by id; subclasses may cache the lookups. */
    open fun findCachedView(id: Int): View? = view?.findViewById(id)
    open fun clearViewCache() {}

    /**
     * Passed to SeriesAdapter; it is false here, so a subclass that wants covers overrides it.
     */
    open val isCoverEnabled: Boolean
        get() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val localView = inflater.inflate(R.layout.fragment_series, container, false)
        val arguments = arguments
        if (arguments != null) {
            val seriesListFile = arguments.getString("list_file_param")
            // The cast checks only that the stored object is an ArrayList; its elements are taken
            // as ISeries without a check.
            seriesBeans = FileStore.readSerialized(activity, seriesListFile, ArrayList<ISeries>()) as ArrayList<ISeries>
        }
        return localView
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity != null) {
            if (activity.isFinishing) {
                return
            }
            if (activity is MainActivity) {
                // Turns pull-to-refresh off and clears the subtitle while this list is shown.
                activity.setSwipeRefreshEnabled(false)
                val actionBar = activity.supportActionBar
                actionBar?.subtitle = null
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<FastScrollRecyclerView>(R.id.recyclerView)
        val localLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = localLayoutManager

        // Each cover request from the adapter comes back with its row position and bean, and goes
        // through loadSeriesCover.
        recyclerView.adapter = SeriesAdapter(seriesBeans, isCoverEnabled) { position, bean -> loadSeriesCover(this@BaseFragment, position, bean) }

        view.findViewById<EmptyListView>(R.id.emptyView).setEmptyContent(emptyIconRes, emptyTextRes)

        // The count is read once, right after the adapter is set; for example, an empty file list
        // gives 0, which hides the list and shows emptyView.
        val itemCount = recyclerView?.adapter?.itemCount ?: 0
        if (itemCount > 0) {
            recyclerView.visibility = View.VISIBLE
            view.findViewById<View>(R.id.emptyView).visibility = View.GONE
        } else {
            recyclerView.visibility = View.GONE
            view.findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
        }
    }

    companion object {

        /**
         * Carrega a capa de uma série assincronamente.
         *
         * @param fragment    o fragment
         * @param position    posição na lista
         * @param seriesBean  bean com dados da série
         */
        @JvmStatic
        fun loadSeriesCover(fragment: BaseFragment, position: Int, seriesBean: SeriesBean) {
            val recyclerView = fragment.view?.findViewById<FastScrollRecyclerView>(R.id.recyclerView)
            // findViewByPosition returns null for a row that is not laid out, so imageView can be
            // null when it reaches BookLoadTask.
            val view = recyclerView?.layoutManager?.findViewByPosition(position)
            val imageView = view?.findViewById<View>(R.id.seriesImageView)
            val activity = fragment.activity
            if (activity != null) {
                if (activity.isFinishing) {
                    return
                }
                if (activity is MainActivity) {
                    BookLoadTask(activity, imageView).execute(seriesBean)
                }
            }
        }
    }
}
