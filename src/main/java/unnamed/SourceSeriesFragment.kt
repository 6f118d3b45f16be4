/*
 * Narrows the filterable series list to one source. onCreateView records the "source_param"
 * argument before the parent builds the view. onResume puts that source's display name in the
 * action bar subtitle, and handleBack deletes the list file named in the arguments.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R

class SourceSeriesFragment : FilterableSeriesListFragment(), ListFragmentHost {
    private var source: String? = null;

    override fun handleBack() {
        arguments?.let {
            FileStore.deleteFile(it.getString("list_file_param"))
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        source = arguments?.getString("source_param")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        val act = activity
        // Nothing is changed when there is no activity or it is finishing.
        if(act == null || act.isFinishing) {
            return
        }
        if(act is MainActivity) {
            // Without a source argument the titles stay as they are, but the keep-screen-on flag
            // is still cleared.
            source?.let {
                act.supportActionBar?.setTitle(getString(R.string.app_name))
                act.supportActionBar?.setSubtitle(
                        SiteRegistry.getOrCreate(it)?.displayName());
            }
            act.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    override val emptyTextRes: Int get() {
        return R.string.label_empty_list
    }
    override val emptyIconRes: Int get() {
        return R.drawable.ic_book_48dp
    }
}
