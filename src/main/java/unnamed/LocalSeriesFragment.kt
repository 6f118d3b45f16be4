package unnamed

import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R

/**
 * The local library: the series stored in the database, under # and A-Z headers
 * (AlphabeticalSeriesLoader writes the list file). A tap opens the series from the database.
 */
class LocalSeriesFragment : FilterableSeriesListFragment(), ListFragmentHost {

    /** The list file is only needed while this screen shows. */
    override fun handleBack() {
        // The path comes from the list_file_param argument that opened this screen.
        FileStore.deleteFile(arguments?.getString("list_file_param"))
    }

    override fun onResume() {
        super.onResume()
        val act = activity
        // A detached or finishing activity is left alone, and so is any activity other than
        // MainActivity.
        if (act != null && !act.isFinishing && act is MainActivity) {
            act.supportActionBar?.setTitle(R.string.app_name)
            act.supportActionBar?.setSubtitle(R.string.nav_library_series)
        }
    }
}
