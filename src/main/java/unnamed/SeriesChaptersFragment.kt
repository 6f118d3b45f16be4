/*
 * Shows one series' details and chapter list, restoring the series data from a serialized file
 * named in the fragment arguments and deleting that file on back. onCreateView loads the data.
 * onViewCreated then builds a header (cover images, metadata, genre chips, summary) above a
 * ListView of chapters and wires item clicks, multi-choice modes and a resume button. The options
 * menu handles bookmarking, clipboard copy, global search and offline chapter sorting, all reading
 * the shared seriesChapters object. Bookmark state lives in the R_BOOKMARK table, and the offline
 * sort order lives in the default shared preferences under setting_sort_offline_chapters.
 */
package unnamed

import android.app.ActivityOptions
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.HeaderViewListAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import android.preference.PreferenceManager

import at.blogc.android.views.ExpandableTextView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso
import com.wefika.flowlayout.FlowLayout

import java.util.Collections

import me.zhanghai.android.materialprogressbar.IndeterminateCircularProgressDrawable

import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.PopupImageActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean

/**
 * Fragment that also implements ListFragmentHost, whose handleBack it overrides to clean up the
 * serialized data file.
 */
class SeriesChaptersFragment : Fragment(), ListFragmentHost {
    /**
     * Series and chapter data, loaded once in onCreateView; it stays null when there are no
     * arguments or the file read yields null, so handlers test it before use.
     */
    var seriesChapters: SeriesChaptersBean? = null

    /**
     * Removes the serialized bean file named by bean_file_param when the host reports a back
     * press, so the file lives only as long as this screen; with no arguments nothing is deleted.
     */
    override fun handleBack() {
        val args = this.arguments
        if (args != null) {
            val beanFileParam = args.getString("bean_file_param")
            FileStore.deleteFile(beanFileParam)
        }
    }

    /**
     * Menu items captured in onCreateOptionsMenu; refreshBookmarkMenu shows one of them once data
     * is loaded.
     */
    var bookmarkItem: MenuItem? = null
    var unbookmarkItem: MenuItem? = null

    /**
     * Both items are hidden first, so if the activity or series data is missing both stay hidden.
     * Otherwise it looks for an R_BOOKMARK row matching the series source and id, and moveToFirst
     * is true when at least one row exists. Any exception is logged and leaves bookmark false,
     * which shows the bookmark item. The helper is closed in finally whether or not the query ran.
     */
    fun refreshBookmarkMenu() {

        this.bookmarkItem?.setVisible(false)
        this.unbookmarkItem?.setVisible(false)

        val context = activity ?: return
        val seriesChapters = this.seriesChapters ?: return

        val helper = ReadingDatabase(context)
        val source = seriesChapters.series.source
        val id = seriesChapters.series.id
        var bookmark = false
        try {
            helper.openDatabase()
            val cursor = helper.database?.query("R_BOOKMARK", arrayOf("id"),
                    "server_code = ? and series_id = ?", arrayOf(source, id), null, null, null)
            // use closes the cursor after reading; a null cursor leaves bookmark false.
            cursor?.use { bookmark = it.moveToFirst() }
        }
        catch (ex: Exception) {
            Log.e("Rabone", ex.message.toString(), ex)
        }
        finally {
            helper.close()
        }

        this.bookmarkItem?.setVisible(!bookmark)
        this.unbookmarkItem?.setVisible(bookmark)
    }

    /**
     * Inflates the menu and keeps the bookmark items for later refreshes. The sort entries are
     * shown only for offline series, with the checked entry taken from the stored preference: "N"
     * checks natural order, "D" checks downloaded order, and any other stored value checks
     * neither.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.serieschapters_fragment, menu)
        this.bookmarkItem = menu.findItem(R.id.action_bookmark)
        this.unbookmarkItem = menu.findItem(R.id.action_unbookmark)

        val seriesChapters = this.seriesChapters
        val series = seriesChapters?.series

        if (series != null && series.offline) {
            val sortOfflineChaptersMenu = menu.findItem(R.id.action_sort)
            sortOfflineChaptersMenu.isVisible = true
            val prefs = PreferenceManager.getDefaultSharedPreferences(this.activity)
            val sortOrder = prefs.getString("setting_sort_offline_chapters", "N")
            if (sortOrder == "N") {
                val sortNaturalMenu = menu.findItem(R.id.action_sort_natural)
                sortNaturalMenu.setChecked(true)
            }
            else if (sortOrder == "D") {
                val sortDownloadedDateMenu = menu.findItem(R.id.action_sort_downloaded)
                sortDownloadedDateMenu.setChecked(true)
            }
        }

        // Also called from onResume, but the menu items exist only after inflation, so this call
        // gives them their first correct state.
        this.refreshBookmarkMenu()
    }

    /**
     * Loads seriesChapters from the file in bean_file_param only when it is still null, so a
     * recreated view on the same fragment instance reuses the data already in memory.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_series_chapters, container, false)

        val args = this.arguments
        if (args != null) {
            args.getString("source_param")
            val beanFileParam = args.getString("bean_file_param")
            if (this.seriesChapters == null) {
                this.seriesChapters = FileStore.readSerialized(this.activity, beanFileParam, null) as SeriesChaptersBean?
            }
        }

        // Enables onCreateOptionsMenu and onOptionsItemSelected for this fragment.
        this.setHasOptionsMenu(true)

        return view
    }

    /**
     * Cached views belong to the destroyed hierarchy; without clearing, findCachedView would hand
     * out views from the old layout after the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.viewCache?.clear()
    }

    /**
     * Returns true for every handled id, even when the activity or data is missing and nothing
     * happened; unknown ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val sTag = "Rabone"

        return when (item.itemId) {
            R.id.action_global_search -> {
                val context = this.activity
                if (context == null) {
                    true
                }
                else {
                    val seriesChapters = this.seriesChapters
                    when {
                        seriesChapters == null -> true
                        // Global search opens only inside MainActivity, passing the series name
                        // under series_param.
                        context is MainActivity -> {
                            val params = Pair("series_param", seriesChapters.series.name)
                            context.replaceFragment(GlobalSearchFragment::class.java, null, mapOf(params))
                            true
                        }
                        else -> true
                    }
                }
            }
            R.id.action_bookmark -> {
                val context = this.activity
                if (context != null) {
                    val seriesChapters = this.seriesChapters
                    if (seriesChapters != null) {
                        // Adds the row through the helper, then re-reads the table so the menu
                        // switches to the unbookmark item.
                        val helper = ReadingDatabase(context)
                        helper.addBookmark(seriesChapters.series)
                        this.refreshBookmarkMenu()
                    }
                }
                true
            }
            R.id.action_unbookmark -> {
                val context = this.activity
                if (context != null) {
                    val seriesChapters = this.seriesChapters
                    if (seriesChapters != null) {
                        val helper = ReadingDatabase(context)
                        val source = seriesChapters.series.source
                        val id = seriesChapters.series.id
                        // Deletes every R_BOOKMARK row for this source and id inside a
                        // transaction. markTransactionSuccessful runs only after the delete
                        // returns, and endTransaction and close run in finally, so an exception
                        // ends the transaction without marking it successful.
                        try {
                            helper.openDatabase()
                            val dbAdapter = helper.database
                            if (dbAdapter != null) {
                                helper.beginTransaction()
                                val table = "R_BOOKMARK"
                                val whereClause = "server_code = ? and series_id = ?"
                                dbAdapter.delete(table, whereClause, arrayOf(source, id))
                                helper.markTransactionSuccessful()
                            }
                        }
                        catch (ex: Exception) {
                            Log.e(sTag, ex.message.toString(), ex)
                        }
                        finally {
                            helper.endTransaction()
                            helper.close()
                        }
                        // Re-reads the table so the bookmark item shows again once no row remains.
                        this.refreshBookmarkMenu()
                    }
                }
                true
            }
            R.id.action_copy_name -> {
                val context = this.activity
                if (context != null) {
                    val seriesChapters = this.seriesChapters
                    if (seriesChapters != null) {
                        // Copies the series name as plain text labelled Name, then shows a
                        // confirmation message.
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clipData = ClipData.newPlainText("Name", seriesChapters.series.name)
                        clipboard.setPrimaryClip(clipData)
                        ChapterStore.showMessage(context, R.string.label_copied_clipboard)
                    }
                }
                true
            }
            R.id.action_sort_natural -> {
                val context = this.activity
                if (context != null) {
                    val seriesChapters = this.seriesChapters
                    // Reorders the chapters with ChapterStore.sortNatural; a null list is passed
                    // through as null.
                    ChapterStore.sortNatural(seriesChapters?.chapters)
                    // The ListView adapter is a HeaderViewListAdapter because onViewCreated added
                    // a header view, so the chapter adapter must be unwrapped to call
                    // notifyDataSetChanged; the wrapper itself is not a BaseAdapter.
                    val listView = findCachedView(ResourceIds.listView) as ListView
                    val adapter = listView.getAdapter() as HeaderViewListAdapter
                    val wrappedAdapter = adapter.getWrappedAdapter() as BaseAdapter
                    wrappedAdapter.notifyDataSetChanged()

                    // commit writes synchronously, so the next menu creation or onViewCreated
                    // reads "N".
                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    val edit = prefs.edit()
                    edit.putString("setting_sort_offline_chapters", "N")
                    edit.commit()

                    item.setChecked(true)
                }
                true
            }
            R.id.action_sort_downloaded -> {
                val context = this.activity
                if (context != null) {
                    val seriesChapters = this.seriesChapters
                    if (seriesChapters != null) {
                        val chapters = seriesChapters.chapters
                        // Sorting is skipped for null lists or lists of zero or one chapter, whose
                        // order cannot change.
                        if (chapters != null && chapters.size > 1) {
                            val comparator = DownloadedDateComparator<ChapterBean>()
                            Collections.sort(chapters, comparator)
                        }
                    }
                    val listView = findCachedView(ResourceIds.listView) as ListView
                    val adapter = listView.getAdapter() as HeaderViewListAdapter
                    val wrappedAdapter = adapter.getWrappedAdapter() as BaseAdapter
                    wrappedAdapter.notifyDataSetChanged()

                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    val edit = prefs.edit()
                    // Stored as "D" so onCreateOptionsMenu and onViewCreated restore this order
                    // later.
                    edit.putString("setting_sort_offline_chapters", "D")
                    edit.commit()

                    item.setChecked(true)
                }
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Runs only while attached to a MainActivity that is not finishing. It disables swipe refresh,
     * shows the app name as title, and clears the subtitle before setting it to the series name,
     * so a missing series leaves no stale subtitle. The keep-screen-on flag is cleared on each
     * such resume.
     */
    override fun onResume() {
        super.onResume()

        val context = this.activity ?: return
        if (context.isFinishing || context !is MainActivity) return

        context.setSwipeRefreshEnabled(false)
        val appTitle = this.getString(R.string.app_name)
        context.supportActionBar?.setTitle(appTitle)
        context.supportActionBar?.setSubtitle(null)

        val seriesChapters = this.seriesChapters
        if (seriesChapters != null) {
            context.supportActionBar?.setSubtitle(seriesChapters.series.name)
            this.refreshBookmarkMenu()
        }

        val window = context.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // Looks up views of the fragment's layout by id, caching each result
    fun findCachedView(viewId: Int): View? {
        // The cache map is created on first use.
        if (this.viewCache == null) {
            this.viewCache = HashMap<Int, View?>()
        }

        // A miss, or a cached null for an id that was not found, triggers a fresh findViewById,
        // and the result is stored even when null. With no fragment view yet, the method returns
        // null without caching. Example: the first call for the list id finds and stores the
        // ListView, and the second returns the stored instance without searching.
        var view = this.viewCache!!.get(viewId)
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById<View>(viewId)
            this.viewCache!!.put(viewId, view)
        }

        return view
    }

    /**
     * Id-to-view cache, created lazily in findCachedView and emptied in onDestroyView.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Hides the resume button while the list moves toward later items and shows it when moving
     * back. Direction is judged from the first visible position and, within one position, from the
     * pixel top of the first child.
     */
    class ChapterScrollListener : AbsListView.OnScrollListener {

        /**
         * Position and child top seen in the previous onScroll call; both start at 0.
         */
        var previousFirstItem: Int
        var lastScrollTop: Int

        val listView: ListView
        val resumeButton: FloatingActionButton
        /**
         * Minimum change in first-child top, in pixels, before a scroll within the same position
         * toggles the button; onViewCreated passes 4.
         */
        val scrollThreshold: Int
        constructor(listView: ListView, resumeButton: FloatingActionButton, scrollThreshold: Int) {
            this.previousFirstItem = 0
            this.lastScrollTop = 0
            this.listView = listView
            this.resumeButton = resumeButton
            this.scrollThreshold = scrollThreshold
        }

        /**
         * Top offset in pixels of the first visible child, which is zero or negative once it
         * scrolls partly off screen, or 0 when the list has no children.
         */
        fun getScrollTop(): Int {
            if (this.listView.getChildAt(0) == null) {
                return 0
            }
            return this.listView.getChildAt(0).getTop()
        }

        override
        fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            // An empty list gives no direction, so neither the button nor the stored state
            // changes.
            if (totalItemCount == 0) {
                return
            }

            if (firstVisibleItem == this.previousFirstItem) {

                // Example: lastScrollTop -10 and currentTop -20 differ by 10, above 4. Since -10 >
                // -20 the child moved up, meaning the user scrolled toward later items, so the
                // button hides. A change of 4 or less toggles nothing.
                val currentTop = this.getScrollTop()

                if (Math.abs(this.lastScrollTop - currentTop) > this.scrollThreshold) {
                    if (this.lastScrollTop > currentTop) {
                        this.resumeButton.hide()
                    }
                    else {
                        this.resumeButton.show()
                    }
                }

                // Stored on every call, so the threshold applies to the change between consecutive
                // callbacks, not to the total since the last toggle.
                this.lastScrollTop = currentTop
            }
            else {
                // A larger first position means scrolling toward later items, which hides the
                // button; a smaller one shows it.
                if (firstVisibleItem > this.previousFirstItem) {
                    this.resumeButton.hide()
                }
                else {
                    this.resumeButton.show()
                }

                // Recorded for the new first child so the next same-position comparison starts
                // from it.
                this.lastScrollTop = this.getScrollTop()

                this.previousFirstItem = firstVisibleItem
            }
        }

        override
        /**
         * Direction is decided entirely in onScroll; scroll state changes are ignored.
         */
        fun onScrollStateChanged(view: AbsListView?, scrollstate: Int) {
        }
    }

    override
    /**
     * Builds the header, adapter, click and scroll handlers and header content from
     * seriesChapters. The header fields use null-safe reads, so missing data leaves them empty
     * rather than failing.
     */
    fun onViewCreated(view: View, savedInstance: Bundle?) {
        super.onViewCreated(view, savedInstance)

        val ctx = this.activity
        val vi = LayoutInflater.from(ctx)
        // Passing the ListView as parent with attachToRoot false gives the header the list's
        // layout params without adding it; addHeaderView then inserts it as position 0.
        val normalVg = findCachedView(ResourceIds.listView) as ListView?
        val headerView = vi.inflate(R.layout.listview_header_series_chapters, normalVg, false)

        val lv = findCachedView(ResourceIds.listView) as ListView
        lv.addHeaderView(headerView)

        val chapters = this.seriesChapters?.chapters

        // A null chapter list is replaced by an empty one so the adapter always receives a list.
        val adapter = ListViewSeriesChaptersAdapter(chapters ?: ArrayList<ChapterBean>())
        lv.adapter = adapter

        val series =
               this.seriesChapters?.series

        // Offline series are reordered by the stored preference, defaulting to "N"; "D" sorts with
        // ChapterDateComparator when there are at least two chapters.
        if (series?.offline == true) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this.activity)
            val sortOrder = prefs.getString("setting_sort_offline_chapters", "N")
            if (sortOrder == "N") {
                ChapterStore.sortNatural(this.seriesChapters?.chapters)
            }
            else if (sortOrder == "D") {
                val offlineChapters = this.seriesChapters?.chapters
                if (offlineChapters != null && offlineChapters.size > 1) {
                    val comparator = ChapterDateComparator<ChapterBean>()
                    Collections.sort(offlineChapters, comparator)
                }
            }
        }

        // Clicks open a chapter only when the activity exists, is not finishing and data is
        // loaded. The list position is shifted by one, so position 3 opens chapter index 2, and
        // the activity is cast to MainActivity for OpenChapterTask.
        lv.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val activity = this@SeriesChaptersFragment.activity
                if (activity == null) Unit
                else if (activity.isFinishing) Unit
                else {
                    val seriesChapters = this@SeriesChaptersFragment.seriesChapters
                    if (seriesChapters == null) Unit
                    else {
                        // position 0 is the header view
                        OpenChapterTask(this@SeriesChaptersFragment.activity as MainActivity, seriesChapters, position - 1).execute()
                    }
                }
            }
        }

        // The multi-choice callback depends on the offline flag: offline series get
        // OfflineChaptersActionModeCallback, online ones OnlineChaptersActionModeCallback; both
        // receive this fragment.
        if (this.seriesChapters != null) {
            if (this.seriesChapters!!.series.offline) {
                val callback = OfflineChaptersActionModeCallback(this)
                lv.setMultiChoiceModeListener(callback)
            }
            else {
                val callback = OnlineChaptersActionModeCallback(this)
                lv.setMultiChoiceModeListener(callback)
            }

            val chapCount = this.seriesChapters!!.chapters.size
            // The resume button and its scroll listener are set up only when there is at least one
            // chapter; otherwise the button keeps its layout visibility.
            if (chapCount > 0) {
                val fabResume = findCachedView(ResourceIds.fabResume) as FloatingActionButton
                fabResume.setVisibility(View.VISIBLE)

                val listener = ChapterScrollListener(lv, fabResume, 4)
                lv.setOnScrollListener(listener)

                // Opens the chapter after the last one flagged read. Example: with five chapters
                // and indices 0 to 2 read, readPos is 2 and index 3 opens; if index 4, the last,
                // is read, readPos + 1 equals the size and nothing opens. When no chapter is read,
                // last throws NoSuchElementException and the handler opens index 0 instead.
                fabResume.setOnClickListener(object : View.OnClickListener {
                    override
                    fun onClick(view: View) {
                        val seriesChapters = this@SeriesChaptersFragment.seriesChapters
                        if (seriesChapters != null) {

                            try {
                                val chapters = seriesChapters.chapters
                                val lastReadChapter = chapters.last { it.flagRead }
                                val readPos = seriesChapters.chapters.indexOf(lastReadChapter)
                                if (readPos + 1 < seriesChapters.chapters.size) {
                                    val activity = this@SeriesChaptersFragment.activity
                                    OpenChapterTask(activity as MainActivity, seriesChapters, readPos + 1).execute()
                                }
                            }
                            catch (ex: NoSuchElementException) {
                                if (seriesChapters.chapters.isNotEmpty()) {
                                    val activity = this@SeriesChaptersFragment.activity
                                    OpenChapterTask(activity as MainActivity, seriesChapters, 0).execute()
                                }
                            }
                        }
                    }
                })
            }
        }

        // Title and summary come straight from the series; taps on the summary go to
        // ExpandToggleClickListener.
        val titleTextView = headerView.findViewById<TextView>(ResourceIds.seriesTitleTextView)
        val seriesChapters = this.seriesChapters
        titleTextView.setText(seriesChapters?.series?.name)

        val summaryTextView = headerView.findViewById<ExpandableTextView>(ResourceIds.summaryTextView)
        summaryTextView.text = seriesChapters?.series?.summary
        headerView.findViewById<ExpandableTextView>(ResourceIds.summaryTextView).setOnClickListener(ExpandToggleClickListener)
        val chapterCount = (this.seriesChapters?.chapters?.size ?: 0)

        // With chapters, the list caption shows; without, the empty-list message shows and
        // dividers are removed so no separator line is drawn under the header.
        if (chapterCount > 0) {
            headerView.findViewById<TextView>(ResourceIds.listHeaderTextView).visibility = View.VISIBLE
            headerView.findViewById<TextView>(ResourceIds.emptyListTextView).visibility = View.GONE
        }
        else {
            headerView.findViewById<TextView>(ResourceIds.listHeaderTextView).visibility = View.GONE
            headerView.findViewById<TextView>(ResourceIds.emptyListTextView).visibility = View.VISIBLE

            lv.divider = null
            lv.setDividerHeight(0)
        }

        val imageUrl = this.seriesChapters?.series?.imageUrl
        // Both images load only when the series has an image URL.
        if (imageUrl != null) {
            val arguments = this.arguments
            // When the caller passed image_transition_name, the mini image gets that name so a
            // shared-element transition from the previous screen can land on it.
            if (arguments != null && arguments.containsKey("image_transition_name")) {
                val imageView = headerView.findViewById<ImageView>(ResourceIds.imageViewSeriesMini)
                val transitionName = this.arguments?.getString("image_transition_name")
                ViewCompat.setTransitionName(imageView, transitionName)
            }

            // The same URL loads twice: a background image fitted and centre-cropped to its view,
            // and the mini image with a progress placeholder, an error icon on failure and no
            // fade. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000×500
            // bitmap takes about 1 MB instead of 2 MB.
            val instance = Picasso.get()
            val bgLoadCommand = instance.load(imageUrl)
            bgLoadCommand.config(Bitmap.Config.RGB_565)
            bgLoadCommand.fit()
            bgLoadCommand.centerCrop()
            val seriesBgImageView = headerView.findViewById<ImageView>(ResourceIds.imageViewSeries)
            bgLoadCommand.into(seriesBgImageView, null)

            val miniImageLoadCommand = instance.load(imageUrl)
            miniImageLoadCommand.config(Bitmap.Config.RGB_565)
            val circProgBar = IndeterminateCircularProgressDrawable(view.context)
            miniImageLoadCommand.placeholder(circProgBar)
            miniImageLoadCommand.error(R.drawable.ic_broken_image_24dp)
            miniImageLoadCommand.noFade()
            val miniImageView = headerView.findViewById<ImageView>(ResourceIds.imageViewSeriesMini)

            // HeaderImageLoadCallback gets the URL, fragment, header and root view and is called
            // by Picasso when the mini image load succeeds or fails.
            val callback = HeaderImageLoadCallback(imageUrl, this, headerView, view)
            miniImageLoadCommand.into(miniImageView, callback)
        }

        // Builds up to four "label value" lines (alternative names, year, author, status),
        // skipping null or blank values. A newline goes before a block only if text already
        // exists, and only the label is bold and accent-coloured. Example: with only author "A"
        // and status "S", the text is label_author + " A\n" + label_status + " S", and the first
        // spans run from 0 to label_author's length.
        var mdText = SpannableStringBuilder()
        // The accent colour comes from resources, with a fixed ARGB value used when there is no
        // activity.
        val accentColor = ctx?.let { ContextCompat.getColor(it, R.color.colorAccent) } ?: 0xFF3F51B5.toInt()
        val otherNames = this.seriesChapters?.series?.otherNames
        if (!otherNames.isNullOrBlank()) {
            if (mdText.isNotEmpty()) {
                mdText.append("\n")
            }
            // The spans cover only the label; SPAN_EXCLUSIVE_EXCLUSIVE keeps the space and value
            // appended afterwards outside them.
            val nextNameStart = mdText.length
            mdText.append(getString(R.string.label_alt_names))
            val nextNameEnd = nextNameStart + getString(R.string.label_alt_names).length
            mdText.setSpan(ForegroundColorSpan(accentColor), nextNameStart, nextNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mdText.setSpan(StyleSpan(Typeface.BOLD), nextNameStart, nextNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mdText.append(" ")
            mdText.append(this.seriesChapters?.series?.otherNames)
        }
        val databasePublishedYear = this.seriesChapters?.series?.year
        if (!databasePublishedYear.isNullOrBlank()) {
            if (mdText.isNotEmpty()) {
                mdText.append("\n")
            }
            val nextNameStart = mdText.length
            mdText.append(getString(R.string.label_year))
            val nextNameEnd = nextNameStart + getString(R.string.label_year).length
            mdText.setSpan(ForegroundColorSpan(accentColor), nextNameStart, nextNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mdText.setSpan(StyleSpan(Typeface.BOLD), nextNameStart, nextNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mdText.append(" ")
            mdText.append(this.seriesChapters?.series?.year)
        }
        val authorName = this.seriesChapters?.series?.author
        if (!authorName.isNullOrBlank()) {
            if (mdText.isNotEmpty()) {
                mdText.append("\n")
            }
            val nextNameStart = mdText.length
            mdText.append(getString(R.string.label_author))
            val nextNameEnd = nextNameStart + getString(R.string.label_author).length
            mdText.setSpan(ForegroundColorSpan(accentColor), nextNameStart, nextNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mdText.setSpan(StyleSpan(Typeface.BOLD), nextNameStart, nextNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mdText.append(" ")
            mdText.append(this.seriesChapters?.series?.author)
        }
        val databaseStatus = this.seriesChapters?.series?.status
        if (!databaseStatus.isNullOrBlank()) {
            if (mdText.isNotEmpty()) {
                mdText.append("\n")
            }
            val nextNameStart = mdText.length
            mdText.append(getString(R.string.label_status))
            val nextNameEnd = nextNameStart + getString(R.string.label_status).length
            mdText.setSpan(ForegroundColorSpan(accentColor), nextNameStart, nextNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mdText.setSpan(StyleSpan(Typeface.BOLD), nextNameStart, nextNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mdText.append(" ")
            mdText.append(this.seriesChapters?.series?.status)
        }
        val metadataTextView = headerView.findViewById<TextView>(ResourceIds.metadataTextView)
        metadataTextView.text = mdText

        val genresText = this.seriesChapters?.series?.genres

        if (!genresText.isNullOrBlank()) {
            val res = this@SeriesChaptersFragment.getResources()
            val dm = res.displayMetrics

            // dp values are converted to pixels with the current display metrics. At density 2.0
            // the 4 dp padding is 8 px, so chips get 16 px horizontal and 8 px vertical padding.
            val borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm)
            val marginDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, dm).toInt()
            val cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, dm)
            val paddingDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, dm).toInt()

            val outValue = TypedValue()
            val context = this.context
            if (context != null) {
                val inheritedAttr = outValue.data
                val attrSet = intArrayOf(R.attr.colorAccent, R.attr.colorPrimaryDark)
                // Reads colorAccent and colorPrimaryDark from the theme. Indices 0 and 1 follow
                // the order of attrSet, with 0 as the default when an attribute is unresolved, and
                // the array is recycled once both are read. This accentColor shadows the one used
                // for metadata labels.
                val basicStyle = context.obtainStyledAttributes(inheritedAttr, attrSet)
                if (basicStyle != null) {
                    val accentColor = basicStyle.getColor(0, 0)
                    val secondaryAccentColor = basicStyle.getColor(1, 0)
                    basicStyle.recycle()

                    val baseTextColor = ContextCompat.getColor(context, R.color.white)

                    val genres = this.seriesChapters?.series?.genres
                    if (genres != null) {
                        // Each ";"-separated segment becomes one chip with its own rounded
                        // drawable, so "Action;Drama" gives two chips. Segments are not trimmed,
                        // and an empty segment, such as the one after a trailing ";", yields a
                        // chip with empty text.
                        for (genreName in genres.split(";")) {

                            val drawable = GradientDrawable()
                            drawable.setShape(GradientDrawable.RECTANGLE)
                            // Eight radii, an x and y pair for each corner, all equal to give
                            // rounded pill ends.
                            drawable.setCornerRadii(floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius))
                            drawable.setColor(accentColor)
                            drawable.setStroke(borderWidth.toInt(), secondaryAccentColor)

                            val activity = this.activity
                            val textView = TextView(activity)
                            textView.setText(genreName)

                            val params = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            val paramsInt = marginDip
                            params.setMargins(paramsInt, paramsInt, paramsInt, paramsInt)
                            textView.setLayoutParams(params)
                            textView.setBackground(drawable)
                            val textPaddingInt = paddingDip
                            textView.setPadding(textPaddingInt * 2, textPaddingInt, textPaddingInt * 2, textPaddingInt)
                            textView.setTextColor(baseTextColor)

                            // Looked up inside the loop, so the genres FlowLayout is found again
                            // for each chip.
                            val fl = headerView.findViewById<FlowLayout>(ResourceIds.genresGroup)
                            fl.addView(textView)
                        }
                    }
                }
            }
        }

        // Tapping the mini image opens PopupImageActivity with the image URL and the view's
        // transition name, and does nothing when data or URL is missing. On API 21 and later the
        // image is the shared element of a scene transition; earlier versions start the activity
        // without one.
        val imageView = headerView.findViewById<ImageView>(ResourceIds.imageViewSeriesMini)
        imageView.setOnClickListener (object : View.OnClickListener {
            override fun onClick(view: View?) {
                val seriesChapters = this@SeriesChaptersFragment.seriesChapters
                if (seriesChapters == null) Unit
                else if (seriesChapters.series == null) Unit
                else if (seriesChapters.series.imageUrl == null) Unit
                else {
                    val imageUrl = seriesChapters.series.imageUrl
                    val context = this@SeriesChaptersFragment.activity
                    val intent = Intent(context, PopupImageActivity::class.java)
                    intent.putExtra("imageUrl", imageUrl)
                    val imageView = headerView.findViewById<ImageView>(ResourceIds.imageViewSeriesMini)
                    val imageTransitionName = ViewCompat.getTransitionName(imageView)
                    intent.putExtra("transitionName", imageTransitionName)
                    if (Build.VERSION.SDK_INT >= 21) {
                        val activity = this@SeriesChaptersFragment.activity
                        val transitionImageView = headerView.findViewById<ImageView>(ResourceIds.imageViewSeriesMini)
                        val options = ActivityOptions.makeSceneTransitionAnimation(activity, transitionImageView, transitionImageView.transitionName)
                        this@SeriesChaptersFragment.startActivity(intent, options.toBundle())
                    }
                    else {
                        this@SeriesChaptersFragment.startActivity(intent)
                    }
                }
            }
        })
    }
}
