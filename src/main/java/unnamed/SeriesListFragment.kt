/*
 * Shows a list of series, read from a serialized file named in the fragment arguments, in a
 * fast-scroll recycler view. onCreateView loads the list and the subtitle text from the arguments.
 * onViewCreated then binds the list to a SeriesAdapter whose callback loads an item's image.
 * onResume sets the action bar titles, and handleBack deletes the same file the list came from.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.l4digital.fastscroll.FastScrollRecyclerView
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean

/** Shows a list of series. */
class SeriesListFragment : Fragment(), ListFragmentHost {
    /**
     * Assigned in onCreateView from the arguments, which must be present before onViewCreated
     * hands it to the adapter.
     */
    private lateinit var seriesBeans: ArrayList<ISeries>
    private var subtitle: String? = null

    /**
     * Deletes the list file named by the same "list_file_param" argument that onCreateView read.
     */
    override fun handleBack() {
        arguments?.let {
            FileStore.deleteFile(it.getString("list_file_param"))
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_series, container, false)
        arguments?.let {
            val file = it.getString("list_file_param")
            seriesBeans = FileStore.readSerialized(activity, file, arrayListOf<ISeries>()) as ArrayList<ISeries>
        }
        subtitle = arguments?.getString("text_param")
        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.let{
            if(it.isFinishing) {
                // A finishing activity is left untouched.
                return@let
            }
            it.setSwipeRefreshEnabled(false)
            it.supportActionBar?.setTitle(getString(R.string.app_name))
            // The subtitle reads as the global-search label, a colon and the text argument; with
            // no text argument it is set to null.
            it.supportActionBar?.subtitle = subtitle?.let { text -> getString(R.string.nav_global_search) + ": " + text }
            it.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var recyclerView: FastScrollRecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter's callback hands a position and a bean to loadSeriesImage.
        recyclerView.adapter = SeriesAdapter(seriesBeans) { position: Int, bean: SeriesBean ->
            loadSeriesImage(this, position, bean)
        }
        activity?.let {
            var recyclerView: FastScrollRecyclerView = requireView().findViewById(R.id.recyclerView)
            recyclerView.addItemDecoration(SpacingItemDecoration(it))
        }
    }


    companion object {
        /**
         * Finds the image view of the row at the given position through the layout manager; if
         * that row is not laid out, imgView is null and is passed on as null. The task runs only
         * for a MainActivity that is not finishing.
         */
        fun loadSeriesImage(fragment: SeriesListFragment, position: Int, bean: SeriesBean) {
            val recyclerView: FastScrollRecyclerView? = fragment.view?.findViewById(R.id.recyclerView)
            val itemHolder: View? = recyclerView?.layoutManager?.findViewByPosition(position)
            val imgView: View? = itemHolder?.findViewById(R.id.seriesImageView)
            val act = fragment.activity
            if(act != null && act is MainActivity) {
                if(act.isFinishing) {
                    return
                }
                BookLoadTask(act, imgView).execute(bean)
            }
        }

    }

}
