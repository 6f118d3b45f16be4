/*
 * Shows the user's bookmarked series in a tabbed pager. Page 0 holds what
 * ReadingDatabase.getBookmarks returns, page 1 holds bookmarks in no category, and each later page
 * holds the bookmarks of one category. FavoritesPagerAdapter builds each page through loadSeries,
 * which queries, sorts and groups the bookmarks under letter headers and marks update counts read
 * from shared preferences; the page then filters them by the search view's query. The fragment
 * saves each page's scroll position into scrollStates on pause, and the adapter reads that same
 * map when it builds a page. Search changes reload the live pages in place, while returning from
 * the categories screen rebuilds every page.
 */
package unnamed

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.view.ActionMode
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import java.text.Collator
import java.util.Collections
import java.util.Locale
import net.pelnolin.ranobe.CategoriesActivity
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.BookmarkSeriesBean
import net.pelnolin.ranobe.bean.CategoryData
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesHeaderBean

class FavoritesFragment : Fragment() {
    /**
     * Keyed by page position. Each pair holds the first visible adapter position and the pixel
     * offset of the top child from the list's top padding. It is filled in onPause, and the
     * adapter holds this same map object, so entries written on pause apply to pages instantiated
     * afterwards.
     */
    val scrollStates: MutableMap<Int, Pair<Int, Int>> = mutableMapOf()

    /**
     * Puts the current searchQuery back into the collapsed search view, so the filter survives
     * menu recreation. Every text change stores the new query and calls refreshPages, which
     * re-queries the database for each live page before filtering.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.favorites_fragment, menu)

        val searchMenuItem: MenuItem = menu.findItem(R.id.action_search)
        val searchView = searchMenuItem.actionView as SearchView
        searchView.isIconified = true
        searchView.setQuery(searchQuery, false)
        // Lets the expanded search view take the full width of the action bar.
        searchView.maxWidth = Int.MAX_VALUE
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does nothing more, because filtering already happens on each change;
            // returning true marks the event as handled.
            override fun onQueryTextSubmit(query: String?): Boolean = true

            override fun onQueryTextChange(newText: String?): Boolean {
                searchQuery = newText

                (viewPagerFavorites.adapter as FavoritesPagerAdapter).refreshPages()

                return true
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_favorites, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Opens the categories screen with request code 0, and its return lands in onActivityResult,
     * which rebuilds the tabs. The item is still passed to the superclass afterwards.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_categories) {
            activity?.also {
                val intent = Intent(it, CategoriesActivity::class.java)
                startActivityForResult(intent, 0)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Records where each live page is scrolled. Example: if page 2 shows item 14 first and that
     * row's top sits 30 px above the padding, scrollStates[2] becomes (14, -30). Clearing first
     * drops entries for pages that are no longer in pageViews.
     */
    override fun onPause() {
        val viewPager = viewPagerFavorites
        val adapter = viewPager.adapter as FavoritesPagerAdapter

        scrollStates.clear()
        adapter.pageViews.forEach {
            val recyclerView = it.value?.recyclerView
            recyclerView?.layoutManager?.apply {
                // The cast holds because instantiateItem gives every page a LinearLayoutManager.
                val firstVisiblePosition = (this as LinearLayoutManager).findFirstVisibleItemPosition()
                // An empty list has no child, so the offset falls back to 0.
                val scrollOffset = getChildAt(0)?.let { child -> child.top - paddingTop } ?: 0
                scrollStates[it.key] = Pair(firstVisiblePosition, scrollOffset)
            }
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val mainActivity = activity
        // All of these changes happen only when the host is a MainActivity that is not finishing:
        // swipe refresh is turned off, the bar gets the app name and the bookmarks subtitle, and
        // keep-screen-on is cleared.
        if (mainActivity != null && !mainActivity.isFinishing && mainActivity is MainActivity) {
            mainActivity.setSwipeRefreshEnabled(false)
            mainActivity.supportActionBar?.subtitle = null
            mainActivity.supportActionBar?.title = getString(R.string.app_name)
            mainActivity.supportActionBar?.subtitle = getString(R.string.nav_library_bookmarks)

            mainActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tabLayout = tabFavorites

        // Selecting and reselecting both post a TabSelectionTask to the main looper, so it runs
        // after the current tab event has finished. Unselecting removes the tab's badge, so at
        // most the selected tab keeps one.
        val onTabSelectedListener: OnTabSelectedListener = object : OnTabSelectedListener {
            override fun onTabReselected(tab: Tab?) {
                tab?.also { Handler().post(TabSelectionTask(this@FavoritesFragment, it)) }
            }

            override fun onTabSelected(tab: Tab?) {
                tab?.also { Handler().post(TabSelectionTask(this@FavoritesFragment, it)) }
            }

            override fun onTabUnselected(tab: Tab?) {
                tab?.removeBadge()
            }
        }

        // The listener is attached before setupWithViewPager, so it also hears the selections that
        // the pager setup makes.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)

        val viewPager = viewPagerFavorites
        // The adapter gets a snapshot of the categories and the same scrollStates map that onPause
        // fills.
        viewPager.adapter = FavoritesPagerAdapter(getCategories(), scrollStates)

        tabFavorites.setupWithViewPager(viewPagerFavorites)

        // keep only the selected tab's badge and refresh its count once the pages are laid out
        Handler().postDelayed({
            // Looks the tab layout up through the nullable view, so the block does nothing if the
            // view was destroyed during the 500 ms delay.
            val tabLayout = this@FavoritesFragment.view?.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabFavorites)
            if (tabLayout != null) {
                // Stays -1 when no tab is selected; getTabAt(-1) then returns null and nothing is
                // updated.
                var selectedTabPosition = -1
                for (index in 0 until tabLayout.tabCount) {
                    tabLayout.getTabAt(index)?.also { tab ->
                        if (tab.isSelected) {
                            selectedTabPosition = index
                        } else {
                            tab.removeBadge()
                        }
                    }
                }

                tabLayout.getTabAt(selectedTabPosition)?.also {
                    // Selecting the already selected tab fires onTabReselected, which posts
                    // another TabSelectionTask.
                    tabLayout.selectTab(it, true)
                    val adapter = viewPagerFavorites.adapter as FavoritesPagerAdapter
                    adapter.updateTabBadge(it)
                }
            }
        }, 500)
    }

    /**
     * Toggles the long-pressed row first, then starts an action mode with
     * BookmarksActionModeCallback on a MainActivity host. It returns true either way, so the long
     * click counts as handled.
     */
    private fun startSelectionMode(adapter: RecyclerViewBookmarkSeriesAdapter, position: Int): Boolean {
        adapter.toggleSelection(position)
        activity?.also {
            if (it is MainActivity) {
                it.startSupportActionMode(BookmarksActionModeCallback(this, adapter))
            }
        }

        return true
    }

    /**
     * Returns an empty list when there is no activity or the activity is not a MainActivity that
     * is still running. Otherwise the result is a flat list in which a SeriesHeaderBean comes
     * before each non-empty letter group, followed by that group's sorted bookmarks.
     */
    private fun loadSeries(categoryId: Long? = null, updatedOnly: Boolean = true): List<ISeries> {
        val result = mutableListOf<ISeries>()

        activity?.run {

            if (!this.isFinishing && this is MainActivity) {
                val alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                val alphabetStrings = alphabet.map { "$it" }
                // The 26 letters A to Z, without the leading "#".
                val numberAlpha = alphabetStrings.slice(1..alphabetStrings.lastIndex)

                // toMap keeps insertion order, so headers come out as "#" first and then A to Z.
                val seriesMap = alphabetStrings.map { Pair(it, mutableListOf<BookmarkSeriesBean>()) }.toMap()

                val db = ReadingDatabase(this)
                val dbBookmarkSeriesList = when (updatedOnly) {
                    true -> db.getBookmarks()
                    else -> {
                        // bookmarks without any category, or those in the given category
                        val bookmarks = mutableListOf<BookmarkSeriesBean>()
                        try {
                            db.openDatabase()
                            // A null categoryId selects bookmarks with no R_BOOKMARK_CATEGORY
                            // link. Otherwise the id is bound as a string argument to select the
                            // bookmarks linked to that category.
                            val cursor = if (categoryId == null) {
                                db.database?.query(
                                    "R_BOOKMARK",
                                    arrayOf("server_code", "series_id", "series_name", "series_cover", "last_chapter_id"),
                                    "not exists (select 1 from R_BOOKMARK_CATEGORY where f_bookmark_id = R_BOOKMARK.id)",
                                    null, null, null, null
                                )
                            } else {
                                db.database?.query(
                                    "R_BOOKMARK",
                                    arrayOf("server_code", "series_id", "series_name", "series_cover", "last_chapter_id"),
                                    "exists (select 1 from R_BOOKMARK_CATEGORY where f_bookmark_id = R_BOOKMARK.id and f_category_id = ?)",
                                    arrayOf(categoryId.toString()), null, null, null
                                )
                            }
                            // use closes the cursor even if reading throws, and the finally block
                            // closes the database. Columns are read by index in the order of the
                            // projection array.
                            cursor?.use {
                                if (it.moveToFirst()) {
                                    do {
                                        val source = it.getString(0)
                                        val seriesId = it.getString(1)
                                        val seriesName = it.getString(2)
                                        val cover = it.getString(3)
                                        val lastChapterId = it.getString(4)
                                        bookmarks.add(BookmarkSeriesBean(source, seriesId, seriesName, cover, lastChapterId))
                                    } while (it.moveToNext())
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("Rabone", e.message.toString(), e)
                        } finally {
                            db.close()
                        }
                        bookmarks
                    }
                }

                val collator = Collator.getInstance(Locale.ENGLISH)
                // At primary strength case and accents are ignored, so "a" and "é" compare equal
                // to "A" and "E". This holds for both the sorting and the letter matching below.
                collator.strength = Collator.PRIMARY
                val seriesNameComparator = SeriesNameComparator(collator)
                if (dbBookmarkSeriesList.size > 1) {
                    Collections.sort(dbBookmarkSeriesList, seriesNameComparator)
                }

                // group the series under the letter they start with, "#" for anything that isn't a letter from A to Z
                dbBookmarkSeriesList.forEach { series ->
                    if (series.name.isNotEmpty()) {
                        // Takes the first UTF-16 character of the name; names that are empty are
                        // left out of every group.
                        val startsWith = series.name.substring(0, 1)
                        // Example: a name starting with "Ñ" matches "N" at primary strength and
                        // goes under N, while one starting with "Я" is a letter that matches none
                        // of A to Z and goes under "#".
                        if (!startsWith[0].isLetter() || numberAlpha.none { collator.equals(it, startsWith) }) {
                            // Index 0 of the alphabet is "#", the bucket for titles whose first
                            // character is a digit, symbol, space or a letter outside A to Z.
                            seriesMap[alphabetStrings[0]]?.apply { add(series) }
                        } else {
                            // Adds the series to every letter that matches; at primary strength
                            // that is exactly one.
                            numberAlpha.forEach { alpha ->
                                if (collator.equals("$alpha", "$startsWith")) {
                                    seriesMap[alpha]?.apply { add(series) }
                                }
                            }
                        }
                    }
                }

                // Entries are visited in map order, and empty letters get no header.
                seriesMap.forEach {
                    if (it.value.size > 0) {
                        result.add(SeriesHeaderBean(it.key))
                        result.addAll(it.value)
                    }
                }
            }

            val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

            // entries are "source/id" or "source/id/count"
            val bookmarkList = preferences.getStringSet("SETTING_BOOKMARKS_UPDATES", HashSet())
            // Example: "srv/42/3" maps key "srv/42" to "3", and "srv/42" maps it to "0". Every
            // malformed entry maps key "" to "0", and for duplicate keys the later entry wins.
            val bookmarkUpdates = bookmarkList?.map {
                val split = it.split("/")
                when (split.size) {
                    2 -> Pair("${split[0]}/${split[1]}", "0")
                    3 -> Pair("${split[0]}/${split[1]}", split[2])
                    else -> Pair("", "0")
                }
            }?.toMap()

            if (bookmarkUpdates != null) {
                result.forEach {
                    if (it is BookmarkSeriesBean) {
                        val series = it
                        series.hasUpdates = bookmarkUpdates.containsKey("${series.source}/${series.id}")
                        // A series with no entry gets an empty count. Its parse throws, so
                        // updatesCount keeps its current value, as it does for any count that is
                        // not a number.
                        val count = if (series.hasUpdates) bookmarkUpdates["${series.source}/${series.id}"] else ""
                        try {
                            series.updatesCount = count?.toInt() ?: 0
                        } catch (ex: Exception) {
                        }
                    }
                }
            }
        }

        return result
    }

    /**
     * Shows nothing when there are no categories. The initial checks come from
     * CategorySelectedGetter. CheckedItemsListener and the OK handler get the same selected array,
     * and the OK handler also gets the categories, the database, this fragment and the given ids.
     */
    internal fun showCategoryPicker(item: List<Long>) {
        activity?.let {
            val db = ReadingDatabase(it)
            val categories = db.getCategories()
            if (categories.isNotEmpty()) {
                val items: Array<String> = categories.map(CategoryNameGetter).toTypedArray()
                val selected = categories.map(CategorySelectedGetter).toBooleanArray()

                AlertDialog.Builder(it).also {
                    it.setTitle(R.string.alert_title_set_categories)
                    it.setMultiChoiceItems(items, selected, CheckedItemsListener(selected))
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, CategorySelectionListener(selected, categories, db, this, item))
                        .show()
                }
            }
        }
    }

    /**
     * Runs for any result, including a cancel. It reloads the categories, strips every badge and
     * hands the list to the adapter. Because getItemPosition returns POSITION_NONE,
     * notifyDataSetChanged destroys every page and instantiates it again with fresh data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val viewPager = viewPagerFavorites
        viewPager?.adapter?.let {
            val categories = getCategories()
            val favoritesPagerAdapter = it as FavoritesPagerAdapter
            val tabs = tabFavorites
            for (index in 0 until tabs.tabCount) {
                tabFavorites.getTabAt(index)?.removeBadge()
            }

            favoritesPagerAdapter.categories = categories
            favoritesPagerAdapter.notifyDataSetChanged()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    fun getCategories(): List<CategoryData> {
        // Empty when the fragment has no activity.
        return activity?.let {
            val db = ReadingDatabase(it)
            db.getCategories()
        } ?: emptyList()
    }

    /**
     * Shared by the search view and every page, and applied through filterItems whenever a page is
     * built or refreshed.
     */
    var searchQuery: String? = null
    /**
     * While non-null, item clicks toggle selection instead of opening the series.
     */
    var actionMode: ActionMode? = null

    /**
     * Pages map to positions: 0 is all bookmarks, 1 is uncategorised, and n ≥ 2 is categories[n -
     * 2]. pageViews holds only the live pages; they are added in instantiateItem and dropped in
     * destroyItem, and refreshPages, updateTabBadge and onPause only see these.
     */
    inner class FavoritesPagerAdapter(
        var categories: List<CategoryData>,
        val savedScrolls: Map<Int, Pair<Int, Int>>
    ) : PagerAdapter() {
        /**
         * In selection mode a click toggles the row and retitles the action mode with the new
         * count, finishing it at 0. Otherwise a BookLoadTask opens the series. The explicit Unit
         * gives the lambda a Unit result.
         */
        private val itemClick =
            { adapter: RecyclerViewBookmarkSeriesAdapter, position: Int, item: BookmarkSeriesBean, view: View ->
                when {
                    actionMode != null -> {
                        val selectedCount = adapter.toggleSelection(position)
                        actionMode?.also {
                            it.title = resources.getQuantityString(R.plurals.label_chapters_selected, selectedCount, selectedCount)
                            if (selectedCount == 0) {
                                it.finish()
                            }
                        }
                    }
                    else -> {
                        activity?.also {
                            if (it is MainActivity) {
                                val mainActivity: MainActivity = it
                                if (!mainActivity.isFinishing) {
                                    BookLoadTask(mainActivity, view).execute(SeriesBean(item.source, false, item.id, item.name, item.imageUrl))
                                }
                            }
                        }
                    }
                }
                Unit
            }

        private val itemLongClick = { adapter: RecyclerViewBookmarkSeriesAdapter, position: Int ->
            startSelectionMode(adapter, position)
        }

        internal val pageViews = mutableMapOf<Int, View>()

        /**
         * Reloads each live page inside its existing adapter, so the list and its layout manager
         * are kept. The count that filterItems returns decides whether the list or the empty view
         * is shown.
         */
        fun refreshPages() {
            pageViews.forEach {
                val data = when (it.key) {
                    0 -> loadSeries()
                    1 -> loadSeries(null, false)
                    else -> loadSeries(this.categories[it.key - 2].id, false)
                }

                val recyclerView = it.value.recyclerView
                val emptyView = it.value.emptyView
                val adapter = recyclerView.adapter as RecyclerViewBookmarkSeriesAdapter
                adapter.items.clear()
                adapter.items.addAll(data)
                val filteredItemCount = adapter.filterItems(searchQuery)
                if (filteredItemCount == 0) {
                    recyclerView.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                } else {
                    emptyView.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
            // Keeps pageViews limited to pages that the pager still holds.
            pageViews.remove(position)
        }

        override fun getCount(): Int {
            // The two fixed pages come before one page per category.
            return this.categories.size + 2
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> "all"

                1 -> "default"

                else -> {
                    val pos = position - 2
                    // Positions past the category list get "?" instead of throwing.
                    if (pos < this.categories.size) {
                        this.categories[pos].name
                    } else "?"
                }
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(container.context)
            val view = inflater.inflate(R.layout.fragment_series, container, false)

            // Loads the data when the page is built, so a page reflects the database and search
            // query at that moment.
            val data = when (position) {
                0 -> loadSeries()
                1 -> loadSeries(null, false)
                else -> loadSeries(this.categories[position - 2].id, false)
            }

            val adapter = RecyclerViewBookmarkSeriesAdapter(data, this.itemClick, this.itemLongClick)
            val filteredItemCount = adapter.filterItems(searchQuery)
            if (filteredItemCount == 0) {
                view?.recyclerView?.visibility = View.GONE
                view?.emptyView?.visibility = View.VISIBLE
            } else {
                view?.emptyView?.visibility = View.GONE
                view?.recyclerView?.visibility = View.VISIBLE
            }

            activity?.also {
                // Header and bookmark item classes are passed so the decoration can tell the two
                // kinds of rows apart.
                view?.recyclerView?.addItemDecoration(SeriesItemDecoration(it, SeriesHeaderBean::class, BookmarkSeriesBean::class))
            }
            view?.recyclerView?.layoutManager = LinearLayoutManager(activity)
            view?.recyclerView?.adapter = adapter
            view?.emptyView?.setEmptyContent(R.drawable.ic_bookmark_48dp, R.string.label_empty_list)

            // Example: savedScrolls[3] = (14, -30) scrolls page 3 so that item 14 is on top, 30 px
            // above the padding. Pages without an entry start at the top.
            if (this.savedScrolls.containsKey(position)) {
                val state = this.savedScrolls[position]
                val anchor = state?.first ?: 0
                val offset = state?.second ?: 0
                view?.recyclerView?.layoutManager?.apply {
                    (this as LinearLayoutManager).also {
                        it.scrollToPositionWithOffset(anchor, offset)
                    }
                }
            }

            // The page is registered before it is added, and the view itself is returned as the
            // page's key object.
            this.pageViews[position] = view as View
            container.addView(view)

            return view
        }

        // Every page is built anew on notifyDataSetChanged, as its category may have changed.
        override fun getItemPosition(any: Any): Int = POSITION_NONE

        /**
         * Matches because instantiateItem returns the page view itself as the key.
         */
        override fun isViewFromObject(view: View, any: Any): Boolean {
            return any === view
        }

        /**
         * Does nothing when the tab's page has not been instantiated. It counts only bookmark
         * rows, so a page with 2 headers and 5 bookmarks gets the badge 5, drawn in white text.
         */
        fun updateTabBadge(tab: Tab) {
            if (this.pageViews.containsKey(tab.position)) {
                val view = this.pageViews[tab.position]
                val recyclerView = view?.recyclerView
                val adapter = recyclerView?.adapter
                if (adapter is RecyclerViewBookmarkSeriesAdapter) {
                    val bookmarksCount = adapter.items.count { it is BookmarkSeriesBean }
                    tab.orCreateBadge.number = bookmarksCount
                    tab.orCreateBadge.setVisible(true, false)
                    tab.badge?.badgeTextColor = Color.WHITE
                }
            }
        }
    }

    // series whose name doesn't start with a letter sort before the rest
    internal class SeriesNameComparator(val collator: Collator) : Comparator<BookmarkSeriesBean> {

        /**
         * Example: "3-gatsu" against "Alpha" gives -1. Two names that both start, or both do not
         * start, with a letter fall through to the collator. An empty name counts as not starting
         * with a letter.
         */
        override fun compare(obj1: BookmarkSeriesBean, obj2: BookmarkSeriesBean): Int {
            val firstIsLetter = obj1.name.firstOrNull()?.isLetter() == true
            val secondIsLetter = obj2.name.firstOrNull()?.isLetter() == true
            val result = when {
                !firstIsLetter && secondIsLetter -> -1
                firstIsLetter && !secondIsLetter -> 1
                else -> collator.compare(obj1.name, obj2.name)
            }

            return result
        }
    }
}

// The views of fragment_favorites and fragment_series that synthetic imports gave, found by id.
private val FavoritesFragment.viewPagerFavorites: androidx.viewpager.widget.ViewPager get() = requireView().findViewById(R.id.viewPagerFavorites)
/**
 * requireView throws IllegalStateException when the fragment has no view, so these properties may
 * only be read while the view exists.
 */
private val FavoritesFragment.tabFavorites: com.google.android.material.tabs.TabLayout get() = requireView().findViewById(R.id.tabFavorites)
/**
 * Resolved against a page view inflated from fragment_series.
 */
private val View.recyclerView: com.l4digital.fastscroll.FastScrollRecyclerView get() = findViewById(R.id.recyclerView)
private val View.emptyView: net.pelnolin.ranobe.widget.EmptyListView get() = findViewById(R.id.emptyView)
