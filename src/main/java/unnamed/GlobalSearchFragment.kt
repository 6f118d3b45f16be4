/*
 * Lets the user search series names across every list in the bundled ranobe.zip asset, with a
 * choice of match mode (start, contains, end) and case sensitivity. The fragment restores the last
 * mode and case setting from shared preferences when its view is created and saves them back on
 * each search. A search can start from the menu action, from the keyboard's search key, or from a
 * series name passed in the arguments. The search runs in SearchTask, which shows a progress
 * dialog and reads the archive twice in the background: once to count the lists, once to match
 * rows. It then sorts the hits, writes them to a temporary file, and opens SeriesListFragment with
 * that file, or shows an empty-result message.
 */
package unnamed

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import java.io.InputStreamReader
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.widget.RanobeToggleButton

/**
 * Searches series by name across all sources.
 */
class GlobalSearchFragment : Fragment() {

    /**
     * This menu only appears because onCreateView calls setHasOptionsMenu(true); its action_search
     * item is handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.search_fragment, menu)
    }

    /**
     * Opts the requested actions can be executed.
     *
     * @param item Item that is pressed.
     * @return True when the `item` is known by the implementation,
     * otherwise false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> {
                performSearch()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Gets the content view.
     *
     * @param inflater           Layout inflater.
     * @param container          Layout container.
     * @param savedInstanceState Saved state if any.
     * @return The root view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Without this call the fragment's options menu, and with it the search action, would not
        // be shown.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_global_search, container, false)
        return view
    }

    /**
     * Updates the title bar.
     */
    override fun onResume() {
        super.onResume()
        val activity = activity
        // The activity may be null or finishing if the fragment is detached, and only MainActivity
        // has setSwipeRefreshEnabled, so all three checks come first.
        if (activity != null && !activity.isFinishing && activity is MainActivity) {
            activity.setSwipeRefreshEnabled(false)
            activity.supportActionBar?.title = getString(R.string.app_name)
            activity.supportActionBar?.subtitle = getString(R.string.nav_global_search)
            // Clearing the flag lets the display time out normally while this screen is showing,
            // whatever an earlier screen left set.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Pre-fill fields.
     *
     * @param view               View.
     * @param savedInstanceState Saved state.
     */

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = arguments
        // A caller can put a name under "series_param" to open this screen and search for it at
        // once.
        val seriesName = arguments?.getString("series_param")

        if (seriesName != null) {
            val editText: EditText? = requireView().findViewById(R.id.editTextName)

            if (null != editText) {
                editText.setText(seriesName)
            }
            // The key is removed so that recreating the view from the same arguments does not
            // repeat the automatic search.
            arguments?.remove("series_param")

            // The search is posted instead of run here so it runs after onViewCreated has finished
            // setting the toggle buttons below from preferences; run directly, performSearch would
            // read the buttons' default states.
            Handler().post { performSearch() }
        }

        val searchField: EditText? = requireView().findViewById(R.id.editTextName)

        searchField?.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                }

                // Returning false leaves the event unconsumed, so the keyboard still does its
                // default handling after the search starts.
                return false
            }
        })

        // These values are written by performSearch; any type other than "start" or "end",
        // including the "contains" default, checks the contains button.
        val type = PreferenceHelper.getDefaultSharedPreferences(activity).getString("setting_search_type", "contains")
        val caseSensitive = PreferenceHelper.getDefaultSharedPreferences(activity).getBoolean("setting_search_case_sensitive", false)

        when (type) {
            "start" -> {
                requireView().findViewById<RanobeToggleButton>(R.id.searchTypeStart).setChecked(true)
            }
            "end" -> {
                requireView().findViewById<RanobeToggleButton>(R.id.searchTypeEnd).setChecked(true)
            }
            else -> {
                requireView().findViewById<RanobeToggleButton>(R.id.searchTypeContains).setChecked(true)
            }
        }

        requireView().findViewById<RanobeToggleButton>(R.id.caseSensitive).setChecked(caseSensitive)
        // Only the three match-mode buttons go into the group, while the case-sensitivity button
        // is left out and toggles on its own.
        val toggleGroup = RanobeToggleButton.ToggleGroup()
        toggleGroup.addButton(requireView().findViewById<RanobeToggleButton>(R.id.searchTypeStart))
        toggleGroup.addButton(requireView().findViewById<RanobeToggleButton>(R.id.searchTypeContains))
        toggleGroup.addButton(requireView().findViewById<RanobeToggleButton>(R.id.searchTypeEnd))
    }

    /**
     * Performs the search.
     */

    fun performSearch() {
        // CONTAINS stays the fallback when none of the three mode buttons is checked.
        var searchType = SearchTask.SearchType.CONTAINS

        val activity = activity
        // All five views are looked up through the nullable view first, because requireView()
        // below throws when the fragment has no view, for example if the posted search runs after
        // the view is gone.
        if (activity != null && !activity.isFinishing && activity is MainActivity
            && view?.findViewById<RanobeToggleButton>(R.id.searchTypeStart) != null
            && view?.findViewById<RanobeToggleButton>(R.id.searchTypeContains) != null
            && view?.findViewById<RanobeToggleButton>(R.id.searchTypeEnd) != null
            && view?.findViewById<RanobeToggleButton>(R.id.caseSensitive) != null
            && view?.findViewById<EditText>(R.id.editTextName) != null
        ) {
            val startsWith = requireView().findViewById<RanobeToggleButton>(R.id.searchTypeStart)
            val contains = requireView().findViewById<RanobeToggleButton>(R.id.searchTypeContains)
            val endsWith = requireView().findViewById<RanobeToggleButton>(R.id.searchTypeEnd)

            // The buttons are tested in the order start, contains, end, so the first checked one
            // decides the mode.
            if (startsWith.isChecked) {
                searchType = SearchTask.SearchType.START
            } else if (contains.isChecked) {
                searchType = SearchTask.SearchType.CONTAINS
            } else if (endsWith.isChecked) {
                searchType = SearchTask.SearchType.ENDS
            }

            val caseSensitive = requireView().findViewById<RanobeToggleButton>(R.id.caseSensitive).isChecked
            // Trimming means a query of only spaces becomes empty, so no task starts, though the
            // preferences below are still saved.
            val query = requireView().findViewById<EditText>(R.id.editTextName).text.toString().trim()

            // The mode is saved under the same strings onViewCreated reads back; with no mode
            // button checked this writes "contains". commit() writes synchronously on the calling
            // thread.
            PreferenceHelper.getDefaultSharedPreferences(activity).edit()
                .putString(
                    "setting_search_type",
                    if (startsWith.isChecked) {
                        "start"
                    } else if (requireView().findViewById<RanobeToggleButton>(R.id.searchTypeEnd).isChecked) {
                        "end"
                    } else {
                        "contains"
                    }
                )
                .putBoolean("setting_search_case_sensitive", caseSensitive)
                .commit()

            // An empty query does nothing beyond saving the preferences.
            if (query.length > 0) {
                SearchTask(activity, query, searchType, caseSensitive).execute()
            }
        }
    }


    /**
     * Background job that matches the query against every series list in the archive; its result
     * is the value from FileStore.saveToTempFile when anything matched, or null otherwise.
     */
    class SearchTask(
        activity: MainActivity?,
        private val query: String,
        private val searchType: SearchType,
        private val caseSensitive: Boolean
    ) : ActivityTask<Any, SearchTask.Progress, Any>(activity) {

        /**
         * START, CONTAINS and ENDS choose startsWith, contains or endsWith on each series name.
         */
        enum class SearchType {
            START, CONTAINS, ENDS
        }

        /**
         * One update for the dialog: the display name of the source being scanned, the percent of
         * lists already finished, and how many matches have been found so far.
         */
        class Progress(
            val sourceName: String,
            val percent: Int,
            val count: Int
        )

        /**
         * The dialog is created in onPreExecute and dismissed in onPostExecute or onCancelled;
         * dialogView keeps the inflated layout so onProgressUpdate can reach its widgets.
         */
        private var dialog: Dialog? = null
        private var dialogView: View? = null

        /**
         * On cancel only the dialog is closed; no result screen is opened and no message is shown.
         */
        override fun onCancelled(result: Any?) {
            val dialog = dialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }

        override fun onPreExecute(activity: MainActivity) {
            dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_global_search, null,false)
            val dialogBuilder = AlertDialog.Builder(activity)
            dialogBuilder.setView(dialogView)
            dialogBuilder.setCancelable(false)
            // The dialog cannot be cancelled by the user; it is dismissed only by onPostExecute or
            // onCancelled.
            dialog = dialogBuilder.show()
            // The determinate bar starts at 20 of 100; the first progress update hides the
            // indeterminate bar and shows this one in its place.
            dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)?.setMax(100)
            dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)?.setProgress(20)
        }

        /**
         * Only the first Progress passed is used, and updates that arrive after the dialog has
         * closed are ignored.
         */
        override fun onProgressUpdate(vararg progress: Progress) {
            val dialog = dialog
            if (dialog != null && dialog.isShowing) {
                dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBarIndeterminate)
                    ?.setVisibility(View.GONE)
                dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)
                    ?.setVisibility(View.VISIBLE)
                dialogView?.findViewById<TextView>(R.id.currentSourceTextView)
                    ?.setText(progress[0].sourceName)
                dialogView?.findViewById<TextView>(R.id.progressionTextView)
                    ?.setText(progress[0].percent.toString() + " %")
                dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)
                    ?.setProgress(progress[0].percent)
                dialogView?.findViewById<TextView>(R.id.countTextView)
                    ?.setText("Found: " + progress[0].count)
            }
        }

        override fun runInBackground(vararg params: Any): Any? {
            // Only the number of entries matters: it becomes the denominator of the percent shown
            // per source.
            val uniqueLists = ArrayList<String>()
            val activity = activityRef?.get()
            val series = ArrayList<SeriesBean>()
            if (activity != null && !activity.isFinishing) {
                // First pass: read the list names to know how many sources will be scanned
                try {
                    // Every entry is read, but only _lists_counts.csv is parsed; a failure is
                    // logged and count keeps whatever rows were read before it.
                    ZipInputStream(activity.getAssets().open("ranobe.zip")).use { zis ->
                        var entry: ZipEntry?
                        while (zis.nextEntry.also { entry = it } != null) {
                            if ("_lists_counts.csv" == entry!!.name) {
                                val reader = CsvReader(InputStreamReader(zis, "UTF8"), ';')
                                var row = reader.readNext()
                                while (row != null) {
                                    uniqueLists.add(row[0])
                                    row = reader.readNext()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("Rabone", e.message, e)
                }

                // Whether this is 0 decides the second pass: with 0, the percent division throws
                // on the first source, the catch below logs it, and the scan stops with whatever
                // matched so far.
                val count = uniqueLists.count()

                try {
                    ZipInputStream(activity.getAssets().open("ranobe.zip")).use { zis ->
                        var entry: ZipEntry?
                        var sourceCount = 0
                        while (zis.nextEntry.also { entry = it } != null) {
                            val entryName = entry!!.name
                            // The source key is the entry name without its ".csv" suffix, so
                            // "abc.csv" gives "abc", and a name without that suffix stays whole;
                            // entries for which getOrCreate returns null are skipped unread.
                            val listFile = entryName.substringBeforeLast(".csv")
                            val source = SiteRegistry.getOrCreate(listFile)
                            if (source != null) {
                                // Progress is published before the list is read: with count 4, the
                                // third source reports (3 - 1) * 100 / 4 = 50, the share of lists
                                // already finished.
                                sourceCount++
                                publishProgress(
                                    Progress(
                                        source.displayName(),
                                        (sourceCount - 1) * 100 / count,
                                        series.count()
                                    )
                                )
                                // The reader wraps the zip stream itself, so it reads only the
                                // data of the current entry.
                                val reader = CsvReader(InputStreamReader(zis, "UTF8"), ';')
                                var row = reader.readNext()
                                while (row != null) {
                                    val id = row[0]
                                    val name = row[1]
                                    // getOrNull lets a row with only two columns give a null image
                                    // URL instead of throwing.
                                    val imageUrl = row.getOrNull(2)
                                    // Rows with no id or name are skipped; imageUrl may still be
                                    // null.
                                    if (id != null && name != null) {
                                        // The match is case-insensitive when caseSensitive is
                                        // false, since it is passed as ignoreCase negated: then
                                        // "Sword Art" matches the query "sword" in START mode.
                                        if (searchType == SearchType.START && name.startsWith(
                                                query,
                                                !caseSensitive
                                            )
                                            ||
                                            searchType == SearchType.CONTAINS && name.contains(
                                                query,
                                                !caseSensitive
                                            )
                                            ||
                                            searchType == SearchType.ENDS && name.endsWith(
                                                query,
                                                !caseSensitive
                                            )
                                        ) {
                                            series.add(
                                                SeriesBean(
                                                    source.id(),
                                                    false,
                                                    id,
                                                    name,
                                                    imageUrl
                                                )
                                            )
                                        }
                                    }
                                    row = reader.readNext()
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("Rabone", e.message, e)
                }
            }
            // Sorting by TitleComparator is skipped for a single hit, and activityRef is read
            // again here, so the activity may be gone by the time the file is saved.
            if (!series.isEmpty()) {
                if (series.count() > 1) {
                    Collections.sort(series, TitleComparator())
                }
                return FileStore.saveToTempFile(activityRef?.get(), series)
            }

            return null
        }

        override fun onPostExecute(activity: MainActivity, result: Any?) {
            // The result must be a String or null; this value becomes the list_file_param of the
            // result screen.
            val listFile = result as String?
            val dialog = dialog
            // The dialog is closed before navigating or showing a message so it never stays over
            // the next screen.
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
            if (listFile != null) {
                // The query goes along as "text_param" and the saved file as "list_file_param",
                // which SeriesListFragment receives.
                activity.replaceFragment(
                    SeriesListFragment::class.java,
                    null, mapOf(
                        Pair("text_param", query),
                        Pair("list_file_param", listFile)
                    )
                )
            } else {
                // This message shows both when nothing matched and when the archive could not be
                // read, since both leave the result null.
                ChapterStore.showMessage(activity, R.string.label_search_empty_list)
            }
        }

    }

}
