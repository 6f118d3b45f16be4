/*
 * Builds the search screen for the site named in the fragment's arguments and runs a loader on
 * that site's form when the button is pressed. onCreateView stores the source and the inflated
 * form in fields, and the click handler set in onViewCreated reads them at click time. Each time
 * the screen resumes, onResume resets the activity's bar title, refresh gesture and screen-on
 * flag.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R

/**
 * The drawer's search in the current source (`source_param`): the source's own form
 * (Site.createView, one of the source_search_* layouts) with a search button, which runs
 * ViewSeriesListLoader on the form; the results open as SourceSearchResultsFragment.
 */
class SourceSearchFragment : Fragment() {

    /**
     * Both fields stay null when there is no argument or the site gives no form, and then the
     * button does nothing.
     */
    private var source: String? = null
    private var form: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        source = arguments?.getString("source_param")
        val view = inflater.inflate(R.layout.fragment_source_search, container, false)
        val formContainer = view.findViewById<FrameLayout>(R.id.searchFormContainer)
        // With no source, no form is created and the container stays empty.
        form = source?.let { SiteRegistry.getOrCreate(it) }?.createView(inflater.context, inflater, formContainer)
        form?.let { formContainer.addView(it) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.searchButton).setOnClickListener {
            // Copies to locals let the null and type checks smart-cast the mutable properties.
            val activity = activity
            val source = source
            val form = form
            // Skips the search when the fragment is detached, the activity is finishing, or there
            // is no source or form.
            if (activity is MainActivity && !activity.isFinishing && source != null && form != null) {
                ViewSeriesListLoader(activity, source).execute(form)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity is MainActivity && !activity.isFinishing) {
            activity.setSwipeRefreshEnabled(false)
            activity.supportActionBar?.setTitle(R.string.app_name)
            activity.supportActionBar?.subtitle = getString(R.string.label_search_source,
                source?.let { SiteRegistry.getOrCreate(it) }?.displayName())
            // Lets the screen sleep while this screen shows.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
