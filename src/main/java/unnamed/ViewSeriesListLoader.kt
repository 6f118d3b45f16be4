/*
 * Asks the named site, in the background, to read a series list out of a given view and saves it
 * to a temp file. It then opens the search results fragment with the source and file path, or
 * shows an error message when no file path came back.
 */
package unnamed

import android.view.View
import java.io.Serializable
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R

class ViewSeriesListLoader(activity: MainActivity, val source: String) : ActivityTask<View, Any, Any>(activity) {

    override fun onProgressUpdate(vararg progress: Any) {
        progress as String
    }

    override fun doInBackground(vararg args: View): Any? {
        val view = args[0]

        val obj = SiteRegistry.getOrCreate(source)
        val ref = activityRef?.get()

        // Nothing is parsed once the activity is gone; the null result counts as a failure.
        if (ref == null) {
            return null
        }

        obj?.parseSeriesListFromView(view)?.let {
            return FileStore.saveToTempFile(ref, it as Serializable)
        }
        return null
    }

    override fun onPostExecute(result: MainActivity, params: Any?) {
        val file = params as String? ?: return ChapterStore.showMessage(result, R.string.label_error_loading_list)
        result.replaceFragment(SourceSearchResultsFragment::class.java, null, mapOf(
                "source_param" to source,
                "list_file_param" to file
        ))
    }

    override fun onPreExecute(result: MainActivity) {
    }
}
