package net.pelnolin.ranobe

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import net.pelnolin.ranobe.bean.BookmarkSeriesBean
import net.pelnolin.ranobe.bean.CategoryData
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.service.CheckNewAppVersionIntentService
import net.pelnolin.ranobe.service.CheckNewChaptersJobService
import net.pelnolin.ranobe.service.CloudMessagingFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sites.Library
import sites.StandInSites
import unnamed.SourceSeriesFragment
import unnamed.FavoritesFragment
import unnamed.ResourceIds
import unnamed.LocalSeriesFragment
import unnamed.ReaderApp
import unnamed.ReadingDatabase
import unnamed.RecyclerViewBookmarkSeriesAdapter
import unnamed.SeriesChaptersFragment

/** Bookmarks and categories, the new-chapter check, the update check. */
@RunWith(RobolectricTestRunner::class)
class BookmarksTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds a new ReadingDatabase; categoryIds opens and closes its own
     * connection.
     */
    private val db get() = ReadingDatabase(app)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun start() = StandInSites.start()

    /**
     * Adds the bookmark and, when a last chapter is given, reads it back by series id and stores
     * that chapter through updateBookmarkLastChapter.
     */
    private fun bookmark(id: String, name: String, last: String? = null, source: String = "boxnovel") {
        db.addBookmark(SeriesBean(source, false, id, name))
        last?.let { db.getBookmarks().first { b -> b.id == id }.apply { lastChapterId = it }.also(db::updateBookmarkLastChapter) }
    }

    /**
     * Moves the main looper's clock forward and runs every message due in that span; one second by
     * default.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun openBookmarks(activity: MainActivity): FavoritesFragment {
        activity.findViewById<NavigationView>(ResourceIds.nav_view).menu.performIdentifierAction(R.id.nav_library_bookmarks, 0)
        ReaderApp.waitUntil("the bookmarks") { (ReaderApp.shown(activity) as? FavoritesFragment)?.view != null }
        idle()
        return ReaderApp.shown(activity) as FavoritesFragment
    }

    private fun tabs(f: FavoritesFragment) = f.requireView().findViewById<TabLayout>(ResourceIds.tabFavorites)
        .let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /**
     * Setting currentItem and idling lets the ViewPager build the page; pageViews is then read
     * from the adapter, and the !! fails if that page was not built.
     */
    private fun page(f: FavoritesFragment, position: Int): View {
        f.requireView().findViewById<ViewPager>(ResourceIds.viewPagerFavorites).currentItem = position
        idle()
        return (f.requireView().findViewById<ViewPager>(ResourceIds.viewPagerFavorites).adapter as FavoritesFragment.FavoritesPagerAdapter).pageViews[position]!!
    }

    /**
     * visibleItems is the adapter's filtered list, so a search query narrows it; only
     * BookmarkSeriesBean entries are kept, by name.
     */
    private fun names(page: View) = (page.findViewById<RecyclerView>(ResourceIds.recyclerView).adapter as RecyclerViewBookmarkSeriesAdapter).visibleItems
        .filterIsInstance<BookmarkSeriesBean>().map { it.name }

    /**
     * Only child views the RecyclerView has bound are searched, so the row must be laid out.
     */
    private fun row(page: View, name: String) = page.findViewById<RecyclerView>(ResourceIds.recyclerView).children
        .first { it.findViewById<TextView?>(ResourceIds.titleTextView)?.text == name }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The preferences as stored on disk, where the app reads them after a restart. */
    private fun storedPrefs() = File(app.dataDir, "shared_prefs/${app.packageName}_preferences.xml").readText()

    /**
     * Joins the link table to R_BOOKMARK to list the category ids of the bookmark with this series
     * id; the cursor is closed by use and the connection by close().
     */
    private fun categoryIds(seriesId: String) = db.run {
        openDatabase()
        database!!.rawQuery("select f_category_id from R_BOOKMARK_CATEGORY c join R_BOOKMARK b on b.id = c.f_bookmark_id where b.series_id = ?", arrayOf(seriesId))
            .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }.also { close() }
    }

    @Test
    fun bookmarksShowTabsBadgesFilterCategoryPickerAndOpenTheSeries() {
        bookmark("ash-and-ember", "Ash and Ember")
        val fantasy = db.addCategory("Fantasy")
        // Makes boxnovel the catalogue whose rows SourceSeriesFragment shows, so The Silver Road
        // can be found there.
        prefs.edit().putString("current_source", "boxnovel").commit()
        val activity = ReaderApp.launch()
        // The Silver Road is bookmarked, with its cover, from its catalogue row through the series screen's action.
        ReaderApp.rows(activity, SourceSeriesFragment::class.java).first { it.findViewById<TextView>(ResourceIds.titleTextView)?.text == "The Silver Road" }.performClick()
        val toolbar = activity.findViewById<Toolbar>(ResourceIds.toolbar)
        ReaderApp.waitUntil("the series menu") { toolbar.menu.findItem(R.id.action_bookmark)?.isVisible == true }
        assertTrue(toolbar.menu.performIdentifierAction(R.id.action_bookmark, 0))
        // Written after bookmarking, so The Silver Road's badge entry carries the count 3.
        prefs.edit().putStringSet("SETTING_BOOKMARKS_UPDATES", setOf("boxnovel/silver-road/3")).commit()
        // A drawer item tapped before the bookmarks refresh their badges (half a second in) leaves them be.
        activity.findViewById<NavigationView>(ResourceIds.nav_view).menu.performIdentifierAction(R.id.nav_library_bookmarks, 0)
        ReaderApp.waitUntil("the bookmarks") { (ReaderApp.shown(activity) as? FavoritesFragment)?.view != null }
        // The drawer moves on within the half-second, and the idle lets the pending refresh come
        // due while another screen shows.
        activity.findViewById<NavigationView>(ResourceIds.nav_view).menu.performIdentifierAction(R.id.nav_library_series, 0)
        ReaderApp.waitUntil("the local library") { ReaderApp.shown(activity) is LocalSeriesFragment }
        idle()
        // Opening again gives a new fragment, whose own badge refresh runs in openBookmarks' idle.
        val screen = openBookmarks(activity)
        // "all" and "default" come first, then each category from the database, here only Fantasy.
        assertEquals(listOf("all", "default", "Fantasy"), tabs(screen))

        val all = page(screen, 0)
        assertEquals(listOf("Ash and Ember", "The Silver Road"), names(all))
        val silver = row(all, "The Silver Road")
        assertEquals(View.VISIBLE, silver.findViewById<View>(ResourceIds.updateTextView).visibility)
        // The count comes from the last segment of the badge entry set earlier.
        assertEquals("3", silver.findViewById<TextView>(ResourceIds.updateCountTextView).text.toString())
        assertEquals(View.GONE, row(all, "Ash and Ember").findViewById<View>(ResourceIds.updateTextView).visibility)

        val search = activity.findViewById<Toolbar>(ResourceIds.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // The filter matches "ash" in "Ash and Ember" in spite of the capital letter and hides The
        // Silver Road.
        search.setQuery("ash", false)
        assertEquals(listOf("Ash and Ember"), names(all))
        // The empty query shows every bookmark again for the steps below.
        search.setQuery("", false)

        // Long press, the categories action, tick the category, OK: the default tab is left empty.
        row(all, "Ash and Ember").performLongClick()
        screen.actionMode!!.menu.performIdentifierAction(R.id.action_categories, 0)
        // Item 0 of the picker is Fantasy, the only category.
        dialog().listView.performItemClick(null, 0, 0)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(fantasy), categoryIds("ash-and-ember"))
        // Page 2 is the Fantasy tab; page 1, the default tab, now lists only the bookmark with no
        // category.
        assertEquals(listOf("Ash and Ember"), names(page(screen, 2)))
        val default = page(screen, 1)
        assertEquals(listOf("The Silver Road"), names(default))

        // A tap opens the series online and clears its badge.
        row(page(screen, 0), "The Silver Road").performClick()
        ReaderApp.waitUntil("the series screen") { (ReaderApp.shown(activity) as? SeriesChaptersFragment)?.view != null }
        // Opening the series leaves an empty set under the key, not a missing key.
        assertEquals(emptySet<String>(), prefs.getStringSet("SETTING_BOOKMARKS_UPDATES", null))
        // The stored file is read too, so the change must have reached disk and not only memory.
        assertFalse(storedPrefs().contains("boxnovel/silver-road/3"))

        // With nothing in it, a page says so.
        db.deleteCategory(fantasy)
        // Every bookmark row is deleted by SQL, behind the app's back.
        db.run { openDatabase(); database!!.delete("R_BOOKMARK", null, null); close() }
        // The screen is opened again so its pages are built from the emptied table.
        val empty = page(openBookmarks(activity), 0)
        assertEquals(View.VISIBLE, empty.findViewById<View>(ResourceIds.emptyView).visibility)
        assertEquals(View.GONE, empty.findViewById<View>(ResourceIds.recyclerView).visibility)
    }

    @Test
    fun categoriesAreAddedRenamedAndDeletedAndTheTabsFollow() {
        bookmark("silver-road", "The Silver Road")
        val fantasy = db.addCategory("Fantasy")
        // insert-select links every bookmark, here only The Silver Road, to Fantasy.
        db.run { openDatabase(); database!!.execSQL("insert into R_BOOKMARK_CATEGORY (f_category_id, f_bookmark_id) select ?, id from R_BOOKMARK", arrayOf(fantasy)); close() }
        val activity = ReaderApp.launch()
        val screen = openBookmarks(activity)
        // The default tab is empty, since the only bookmark has a category.
        assertEquals(emptyList<String>(), names(page(screen, 1)))
        shadowOf(activity).clickMenuItem(R.id.action_categories)
        // Robolectric only records the started activity, so the test builds CategoriesActivity
        // itself from the recorded intent.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CategoriesActivity::class.java.name, request.intent.component!!.className)
        val categories = Robolectric.buildActivity(CategoriesActivity::class.java, request.intent).setup().get()
        // Fills the first EditText of the dialog on top, confirms it and idles so the change is
        // saved.
        fun type(text: String) {
            dialog().window!!.decorView.let { it as ViewGroup }.descendants.filterIsInstance<EditText>().first().setText(text)
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        val list = categories.findViewById<ListView>(ResourceIds.listViewCategories)
        // Builds the row view straight from the adapter, so no layout pass is needed.
        fun rowOf(i: Int) = list.adapter.getView(i, null, list)

        // The Menu.FIRST item opens the name dialog that type fills in.
        shadowOf(categories).clickMenuItem(Menu.FIRST)
        type("Later")
        assertEquals(listOf("Fantasy", "Later"), db.getCategories().map { it.name })
        rowOf(1).findViewById<View>(ResourceIds.editImageButton).performClick()
        type("Done")
        // Categories come back in name order: once Later is renamed Done it moves ahead of
        // Fantasy.
        assertEquals(listOf("Done", "Fantasy"), db.getCategories().map { it.name })

        // A category deleted with a bookmark in it: the bookmark goes back to the default tab, whose page is built anew.
        rowOf(1).findViewById<View>(ResourceIds.deleteImageButton).performClick()
        assertEquals(listOf("Done"), (0 until list.adapter.count).map { (list.adapter.getItem(it) as CategoryData).name })
        assertEquals(emptyList<Long>(), categoryIds("silver-road"))

        // A cancelled result still rebuilds the tabs with the new names.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(listOf("all", "default", "Done"), tabs(screen))
        assertEquals(listOf("The Silver Road"), names(page(screen, 1)))
    }

    @Test
    fun everyNameIsListedAndRowsKeepTheirSelectionAndCoverThroughTheFilter() {
        db.addBookmark(SeriesBean("boxnovel", false, "silver-road", "The Silver Road", Library.coverUrl("boxnovel", Library.series[0])))
        bookmark("ash-and-ember", "Ash and Ember")
        bookmark("zhuk", "Жук")
        val fantasy = db.addCategory("Fantasy")
        val activity = ReaderApp.launch()
        val screen = openBookmarks(activity)
        val all = page(screen, 0)
        // A letter outside A to Z goes under #.
        assertEquals(listOf("Жук", "Ash and Ember", "The Silver Road"), names(all))

        // The row chosen by a long press is still the one acted on once the filter has moved it.
        row(all, "Ash and Ember").performLongClick()
        val search = activity.findViewById<Toolbar>(ResourceIds.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // The query is set after the long press, so the filter reorders rows while the selection
        // is active.
        search.setQuery("ash", false)
        screen.actionMode!!.menu.performIdentifierAction(R.id.action_categories, 0)
        // Item 0 is Fantasy, the only category; the category must land on Ash and Ember, the row
        // that was long-pressed.
        dialog().listView.performItemClick(null, 0, 0)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(fantasy), categoryIds("ash-and-ember"))

        // The row that showed the cover, bound to a series without one, shows none.
        search.setQuery("silver", false)
        // Under "silver" the row shows The Silver Road with its cover; "ash" then binds the row to
        // a series without a cover.
        idle()
        search.setQuery("ash", false)
        idle()
        assertNull(row(all, "Ash and Ember").findViewById<ImageView>(ResourceIds.seriesImageView).drawable)
    }

    @Test
    fun dailyCheckUpdatesTheBookmarkBehindNotifiesAndStoresTheBadge() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        bookmark("silver-road", "The Silver Road", last = "chapter-1")
        bookmark("ash-and-ember", "Ash and Ember", last = "chapter-3")
        // A bookmark on the source "nowhere"; later it keeps chapter-1 and gets no badge.
        bookmark("harbor-lights", "Harbor Lights", last = "chapter-1", source = "nowhere")
        val service = Robolectric.buildService(CheckNewChaptersJobService::class.java).create().get()

        // Off by default: nothing happens, and the job is over at once.
        assertFalse(service.onStartJob(null))
        // The wait gives any stray background work time to run, so the checks below would catch
        // it.
        Thread.sleep(1000)
        assertEquals("chapter-1", db.getBookmarks().first { it.id == "silver-road" }.lastChapterId)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        // A badge from an earlier run is kept beside the new one, on disk too.
        prefs.edit().putBoolean("setting_check_updates", true).putStringSet("SETTING_BOOKMARKS_UPDATES", setOf("boxnovel/ash-and-ember/1")).commit()
        // True means the job goes on in the background; the test waits for it to report finishing.
        assertTrue(service.onStartJob(null))
        ReaderApp.waitUntil("the end of the job") { shadowOf(service).isJobFinished }
        // Ash and Ember was already at chapter-3, so it gets no new entry, yet its old badge stays
        // beside The Silver Road's.
        assertEquals(setOf("boxnovel/ash-and-ember/1", "boxnovel/silver-road/3"), prefs.getStringSet("SETTING_BOOKMARKS_UPDATES", null))
        assertTrue(storedPrefs().contains("boxnovel/silver-road/3"))
        assertEquals(mapOf("silver-road" to "chapter-3", "ash-and-ember" to "chapter-3", "harbor-lights" to "chapter-1"),
            db.getBookmarks().associate { it.id to it.lastChapterId })
        // single() also checks that only one notification was posted, for The Silver Road.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("NOTIFICATION_CHANNEL_UPDATES_ID", posted.channelId)
        assertTrue(manager.getNotificationChannel(posted.channelId) != null)
        assertEquals("The Silver Road has updates", shadowOf(posted).contentText)

        // The push-message service is declared.
        app.packageManager.getServiceInfo(ComponentName(app, CloudMessagingFirebaseMessagingService::class.java), 0)
    }

    /** Runs the update check as MainActivity starts it, 10 s after launch; returns the screen it opened, if any. */
    private fun checkForUpdate(activity: MainActivity): Intent? {
        // Ten seconds of looper time bring the delayed start of the check service.
        idle(10)
        val start = shadowOf(activity).nextStartedService
        assertEquals(CheckNewAppVersionIntentService::class.java.name, start.component!!.className)
        // Builds the recorded service and runs one start command with the recorded intent.
        val service = Robolectric.buildService(CheckNewAppVersionIntentService::class.java, start).create().startCommand(0, 1).get()
        ReaderApp.waitUntil("the check") { shadowOf(service).isStoppedBySelf }
        // Drains every recorded activity start and keeps the update screen's; null when none was
        // started.
        return generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == AppUpdateActivity::class.java.name }
    }

    @Test
    fun newerReleaseOpensTheUpdateScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val opened = checkForUpdate(ReaderApp.launch())!!
        val screen = Robolectric.buildActivity(AppUpdateActivity::class.java, opened).setup().get()
        assertEquals("Version 3.1.3", screen.findViewById<TextView>(ResourceIds.textViewVersionLabel).text.toString())
        assertEquals("• Faster chapter lists\n• Fixed night mode", screen.findViewById<TextView>(ResourceIds.textViewChanges).text.toString())
        screen.findViewById<View>(ResourceIds.buttonUpdate).performClick()
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The update button opens the release's APK URL with ACTION_VIEW and finishes the screen.
        assertEquals("https://downloads.example/releases/ranobe-3.1.3.apk", view.dataString)
        assertTrue(screen.isFinishing)
        // A second instance from the same intent covers the cancel button, which finishes without
        // starting anything.
        val other = Robolectric.buildActivity(AppUpdateActivity::class.java, opened).setup().get()
        other.findViewById<View>(ResourceIds.buttonCancel).performClick()
        assertTrue(other.isFinishing)
        assertNull(shadowOf(other).nextStartedActivity)
    }

    @Test
    fun releaseWithoutChangelogShowsNoChangesAndAnEqualVersionOpensNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        try {
            System.setProperty("standin.release", """{"version":313,"path":"https://downloads.example/r.apk","name":"3.1.3"}""")
            val opened = checkForUpdate(ReaderApp.launch())!!
            val screen = Robolectric.buildActivity(AppUpdateActivity::class.java, opened).setup().get()
            assertEquals("", screen.findViewById<TextView>(ResourceIds.textViewChanges).text.toString())

            // Version 313 opened the screen and 312 opens nothing, so only the higher number
            // counts as newer.
            System.setProperty("standin.release", """{"version":312,"path":"https://downloads.example/r.apk","name":"3.1.2","changelog":["x"]}""")
            assertNull(checkForUpdate(ReaderApp.launch()))
        } finally {
            // Cleared in finally, so a failed assertion does not leave the replaced release for
            // other tests.
            System.clearProperty("standin.release")
        }
    }
}
