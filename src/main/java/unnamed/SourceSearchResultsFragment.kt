/*
 * Shows search results from one source, and reads the source name from the source_param argument
 * before the superclass builds the view. On resume it sets the action bar title to the app name,
 * and the subtitle names the source or is cleared when no source was given. handleBack deletes the
 * results file named by list_file_param. Once the view exists, the list's section indexer is set
 * to null.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.l4digital.fastscroll.FastScrollRecyclerView
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R

class SourceSearchResultsFragment : RecyclerFragment(), ListFragmentHost {

    var source: String? = null

    override val emptyIconRes: Int
        get() = R.drawable.ic_search_48dp

    override val emptyTextRes: Int
        get() = R.string.label_empty_list

    override fun handleBack() {
        // With no arguments, no file is deleted.
        arguments?.let { FileStore.deleteFile(it.getString("list_file_param")) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val arguments = arguments
        // Read before super.onCreateView, so source is already set when onResume builds the
        // subtitle.
        source = if (arguments != null) {
            arguments.getString("source_param")
        } else {
            null
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        val activity = activity
        if (activity != null) {
            if (activity.isFinishing) {
                return
            }
            if (activity is MainActivity) {
                activity.supportActionBar?.title = getString(R.string.app_name)

                val actionBar = activity.supportActionBar
                val source = this.source
                actionBar?.subtitle = if (source != null) {
                    // With no registered site, its displayName is null and the subtitle shows "null".
                    val site = SiteRegistry.getOrCreate(source)
                    activity.getString(R.string.label_search_source, site?.displayName())
                } else {
                    null
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing null clears any section indexer on the fast-scroll list.
        view.findViewById<FastScrollRecyclerView>(R.id.recyclerView).setSectionIndexer(null)
    }
}
