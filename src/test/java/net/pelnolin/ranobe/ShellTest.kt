/*
 * Drives the launched MainActivity through its drawer, toolbar, dialogs and launch intents under
 * Robolectric, and checks each outcome by reading the view tree, the default preferences, started
 * intents and the job scheduler. Helpers share the work: nav fires drawer entries, texts flattens
 * visible text, rows waits for the shown list and collects its row texts, open starts the activity
 * with a chosen intent action, and globalSearch fills in and submits the global search form.
 * Screens fill asynchronously, so most steps poll with waitUntil before asserting. The @After hook
 * resets the process-wide night mode so a test that changes it cannot affect the next one.
 */
package net.pelnolin.ranobe

import android.app.job.JobScheduler
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.ApkAssets
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import net.pelnolin.ranobe.bean.SeriesBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sites.StandInSites
import unnamed.SourceSeriesFragment
import unnamed.FavoritesFragment
import unnamed.ResourceIds
import unnamed.LocalSeriesFragment
import unnamed.PreferenceHelper
import unnamed.ReaderApp
import unnamed.ReaderApp.launch
import unnamed.ReaderApp.shown
import unnamed.ReaderApp.waitUntil
import unnamed.ReadingDatabase
import unnamed.GlobalSearchFragment
import unnamed.SeriesChaptersFragment
import unnamed.SeriesListFragment

/** The app shell's jobs (issue 5), each run from the launched app and read off the screen. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * Getters rather than stored values, so each access reads the current test's application and
     * its default preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceHelper.getDefaultSharedPreferences(app)

    /**
     * The default night mode is static and process-wide; the first test sets it through a
     * preference, so it is put back to follow-system after every test.
     */
    @After
    fun dayMode() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    /**
     * performIdentifierAction runs the same handler as a tap on the drawer entry, without opening
     * the drawer first.
     */
    private fun nav(a: MainActivity, id: Int) = a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)

    /**
     * Depth-first walk in child order: a null or non-visible view adds nothing, and a non-visible
     * group hides its whole subtree, so header rows come out before the titles that follow them.
     */
    private fun texts(v: View?): List<String> = when {
        v == null || v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The rows of the list on screen, once it shows some, all laid out. */
    private fun rows(a: MainActivity): List<String> {
        // Looked up again on every poll, since the shown fragment and its view can be replaced
        // while waiting.
        fun list() = shown(a)?.view?.findViewById<RecyclerView>(R.id.recyclerView)
        // Needs at least one laid-out child, so rows cannot confirm an empty list; the empty
        // library is checked through texts instead.
        waitUntil("rows") { (list()?.childCount ?: 0) > 0 }
        // Blank strings are dropped, so a row whose TextView is empty adds nothing to the result.
        return ReaderApp.rows(a, shown(a)!!.javaClass).flatMap { texts(it) }.filter { it.isNotEmpty() }
    }

    /**
     * Gives the intent an explicit component plus the action, as a launcher shortcut does; setup()
     * runs the activity through create, start and resume before get() returns it.
     */
    private fun open(action: String) = Robolectric.buildActivity(MainActivity::class.java,
            Intent(action).setClassName(app, MainActivity::class.java.name)).setup().get()

    @Test
    fun startScreensShortcutsAndNightMode() {
        // commit() writes synchronously, so both values are in place before launch reads them; the
        // checks below expect "F" to open bookmarks and "N" to force night mode.
        prefs.edit().putString("setting_start_screen", "F").putString("setting_night_mode3", "N").commit()
        val bookmarks = launch()
        waitUntil("bookmarks") { shown(bookmarks) is FavoritesFragment }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("3.1.2", bookmarks.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(ResourceIds.textViewVersion).text)
        // Launch leaves exactly one pending job; a second job or another id fails the comparison.
        assertEquals(listOf(12345), app.getSystemService(JobScheduler::class.java).allPendingJobs.map { it.id })
        // With fullscreen on, the drawer layout must stop fitting system windows, as checked
        // below.
        prefs.edit().putString("setting_start_screen", "L").putBoolean("setting_fullscreen", true).commit()
        val local = launch()
        waitUntil("local library") { shown(local) is LocalSeriesFragment }
        assertFalse(local.findViewById<View>(ResourceIds.drawerLayout).fitsSystemWindows)
        // The start screen preference now names neither bookmarks nor the library, so the two
        // screens below can only come from the shortcut actions.
        prefs.edit().putString("setting_start_screen", "S").commit()
        val favorites = open("net.pelnolin.ranobe.intent.FAVORITES")
        waitUntil("bookmarks from the shortcut") { shown(favorites) is FavoritesFragment }
        val library = open("net.pelnolin.ranobe.intent.LOCAL")
        waitUntil("library from the shortcut") { shown(library) is LocalSeriesFragment }
    }

    @Test
    fun searchActionFiltersTheCatalogue() {
        val a = launch()
        waitUntil("catalogue") { shown(a) is SourceSeriesFragment }
        // Waits for the full catalogue first, so the query filters loaded rows rather than racing
        // the load.
        rows(a)
        val search = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        // The action view is expanded before the query is set; submit is false, so the filter runs
        // on the text change alone.
        search.expandActionView()
        (search.actionView as SearchView).setQuery("harbor", false)
        // Lowercase "harbor" matches the title, so matching ignores case, and the matching title
        // keeps its letter header.
        assertEquals(listOf("H", "Harbor Lights"), rows(a))
    }

    @Test
    fun sourcesDialogSwitchesTheSource() {
        val a = launch()
        waitUntil("catalogue") { shown(a) is SourceSeriesFragment }
        nav(a, R.id.nav_sources)
        // The sources entry opens an AlertDialog; the latest shown dialog is that one.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Thirteen entries in name order, each a source name, a newline, its language in
        // parentheses and a number.
        assertEquals(listOf("BakaNovel\n(FR) 3", "Boxnovel\n(EN) 3", "Hako\n(VI) 3", "Neumanga\n(ID) 3", "Novel Planet\n(EN) 3",
                "NovelSpread\n(EN) 3", "Read Light Novel\n(EN) 3", "Read Top Novels\n(EN) 3", "Scan Manga\n(FR) 3",
                "SkyNovels\n(ES) 3", "Wuxia Novels\n(EN) 3", "Wuxiaworld\n(EN) 3", "Wuxiaworld Online\n(EN) 3"), items)
        // The checked entry marks the source in use before any switch.
        assertEquals("Read Light Novel\n(EN) 3", items[list.checkedItemPosition])
        // Clicks the eighth entry; the preference then holds that source's id, not its display
        // name.
        shadowOf(list).performItemClick(7)
        assertEquals("read_top_novels", prefs.getString("current_source", null))
        val before = shown(a)
        // The identity check requires a new catalogue fragment, so the rows below cannot come from
        // the old one still on screen.
        waitUntil("the other catalogue") { shown(a) !== before && shown(a) is SourceSeriesFragment }
        assertEquals(listOf("A", "Ash and Ember", "H", "Harbor Lights", "T", "The Silver Road"), rows(a))
        val menu = a.findViewById<NavigationView>(R.id.nav_view).menu
        // The drawer's source header takes the new source's title, and only Latest is disabled for
        // it, unlike the start source, where Recent is the disabled one.
        assertEquals(listOf("Read Top Novels", "false", "true", "true", "true"), listOf(R.id.nav_source_items, R.id.nav_latest,
                R.id.nav_popular, R.id.nav_recent, R.id.nav_search).map { menu.findItem(it).run { if (it == R.id.nav_source_items) "$title" else "$isEnabled" } })
        assertEquals("Read Top Novels", a.supportActionBar?.subtitle)
    }

    /**
     * Opens the form, waits for its inflated view, sets query, match type and case flag, then
     * submits through the toolbar; the fragment returned is still the form, and callers wait for
     * the results screen or the empty message themselves.
     */
    private fun globalSearch(a: MainActivity, query: String, type: Int, caseSensitive: Boolean): GlobalSearchFragment {
        nav(a, R.id.nav_global_search)
        // Waits for the view, not just the fragment, because the fields below are looked up in it.
        waitUntil("global search") { (shown(a) as? GlobalSearchFragment)?.view != null }
        val view = shown(a)!!.requireView()
        view.findViewById<EditText>(R.id.editTextName).setText(query)
        view.findViewById<View>(type).performClick()
        view.findViewById<CompoundButton>(R.id.caseSensitive).isChecked = caseSensitive
        a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        return shown(a) as GlobalSearchFragment
    }

    @Test
    fun globalSearchFindsOpensAndSaysWhenEmpty() {
        StandInSites.start()
        val a = launch()
        globalSearch(a, "the", R.id.searchTypeStart, false)
        waitUntil("results") { shown(a) is SeriesListFragment }
        // Equality with a one-element set also proves no letter header or other text appears among
        // the results.
        assertEquals(setOf("The Silver Road"), rows(a).toSet())
        assertEquals("Global search: the", a.supportActionBar?.subtitle)
        nav(a, R.id.nav_global_search)
        waitUntil("global search") { (shown(a) as? GlobalSearchFragment)?.view != null }
        // Reopening the form keeps the last chosen match type checked.
        assertTrue(shown(a)!!.requireView().findViewById<CompoundButton>(R.id.searchTypeStart).isChecked)
        // The same query with case-sensitive matching: lowercase "the" no longer matches a title
        // starting with "The", so the empty message appears.
        globalSearch(a, "the", R.id.searchTypeStart, true)
        waitUntil("no result") { "No series found" in texts(a.window.decorView) }
        // Uppercase "ROAD" matched against title ends, ignoring case, finds the same series again.
        globalSearch(a, "ROAD", R.id.searchTypeEnd, false)
        waitUntil("results") { shown(a) is SeriesListFragment }
        val list = shown(a)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("rows") { list.childCount > 0 }
        // Tapping the first result opens that series' chapter screen.
        list.getChildAt(0).performClick()
        waitUntil("the series screen") { (shown(a) as? SeriesChaptersFragment)?.view != null }
        // The series screen's action searches for its name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        a.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_global_search, 0)
        waitUntil("its results") { shown(a) is SeriesListFragment && shown(a)?.view != null }
        assertEquals(setOf("The Silver Road"), rows(a).toSet())
    }

    @Test
    fun localLibraryListsStoredSeriesUnderLetters() {
        val a = launch()
        nav(a, R.id.nav_library_series)
        waitUntil("library") { shown(a) is LocalSeriesFragment }
        // With nothing stored yet, the library shows its placeholder text.
        assertTrue("Nothing to show" in texts(shown(a)!!.view))
        ReaderApp.storeSeries(1)
        val db = ReadingDatabase(app)
        // These three titles start with a digit, an accented Latin letter and a Cyrillic letter,
        // the cases the bucketing must handle.
        db.saveSeries(SeriesBean("boxnovel", true, "s2", "1984 Dawn"))
        db.saveSeries(SeriesBean("boxnovel", true, "s3", "Éclair"))
        db.saveSeries(SeriesBean("boxnovel", true, "s4", "Жук"))
        val before = shown(a)
        // Navigating again replaces the library fragment, so it reloads and shows the series saved
        // above.
        nav(a, R.id.nav_library_series)
        waitUntil("library") { shown(a) !== before && shown(a) is LocalSeriesFragment }
        // A letter outside A to Z goes under #.
        assertEquals(listOf("#", "1984 Dawn", "Жук", "E", "Éclair", "F", "First Series"), rows(a))
    }

    @Test
    fun aboutLinksExitAndBack() {
        val donate = Uri.parse("https://www.patreon.com/join/example_creator")
        // Registers a browser that resolves this exact view intent, so the package manager reports
        // a handler for the donate link.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, donate),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        val a = launch()
        waitUntil("catalogue") { shown(a) is SourceSeriesFragment }
        // Drains the queue of started activities; each call returns only intents started since the
        // previous call.
        val started = { generateSequence { shadowOf(a).nextStartedActivity }.toList() }
        // Discards whatever the launch itself started, so the next check sees only the About
        // start.
        started()
        nav(a, R.id.nav_about)
        // single() fails on zero or several starts, so the About entry must start exactly one
        // activity.
        assertEquals(AboutActivity::class.java.name, started().single().component?.className)
        nav(a, R.id.nav_reddit)
        nav(a, R.id.nav_donate)
        val links = started()
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), links.map { it.action })
        // Hosts are compared as a set because the two links are checked without relying on their
        // order.
        assertEquals(setOf("www.reddit.com", "www.patreon.com"), links.map { it.data?.host }.toSet())
        // listFiles() gives null when the folder is absent, and !! turns that into a failure; the
        // folder must already hold files here.
        val temp = File(app.cacheDir, "temp").listFiles()!!
        assertTrue(temp.isNotEmpty())
        a.onBackPressed()
        // The files were listed before the back press, so this checks that the back press on the
        // main screen deleted each of them.
        assertTrue(temp.none { it.exists() })
        val b = launch()
        nav(b, R.id.nav_exit)
        // The exit entry must leave the activity finishing.
        assertTrue(b.isFinishing)
    }

    @Test
    fun catalogueBucketsRowsAndDialogSkipsUnknownSources() {
        val a = launch()
        waitUntil("catalogue") { shown(a) is SourceSeriesFragment }
        // Another ranobe.zip laid over the bundled one: odd first letters, a row without cover, a source the registry lacks.
        val apk = File(app.cacheDir, "other.apk")
        // An inner ZipOutputStream wraps the entry stream of the outer one; finish() completes the
        // inner archive without closing the outer stream, which use closes afterwards.
        ZipOutputStream(apk.outputStream()).use { outer ->
            outer.putNextEntry(ZipEntry("assets/ranobe.zip"))
            ZipOutputStream(outer).apply {
                putNextEntry(ZipEntry("read_light_novel.csv"))
                // Each line is an id, a name and an optional cover, separated by semicolons; two
                // lines leave the cover out.
                write("e;Éclair\nd;1984 Dawn;https://x/d.jpg\na;Ash;https://x/a.jpg\nz;Жук\n".toByteArray())
                putNextEntry(ZipEntry("wuxiaworld.csv"))
                write("w;Away;https://x/w.jpg\n".toByteArray())
                putNextEntry(ZipEntry("_lists_counts.csv"))
                // The counts file names one source id the registry lacks plus the current source
                // with its number.
                write("gone;5\nread_light_novel;3\n".toByteArray())
                finish()
            }
        }
        val bundled = a.assets.apkAssets
        // The added file is appended after the bundled assets; the rows below show that its
        // ranobe.zip is the one read, and the finally block restores the bundled list for later
        // tests.
        a.assets.setApkAssets(bundled + ApkAssets.loadFromPath(apk.path), true)
        try {
            val before = shown(a)
            // Opening the catalogue again builds a new fragment, which reads the replaced list.
            nav(a, R.id.nav_series)
            waitUntil("the other catalogue") { shown(a) !== before && shown(a) is SourceSeriesFragment }
            // A digit or a letter outside A to Z goes under #, "Éclair" under E (the collator ignores accents).
            assertEquals(listOf("#", "1984 Dawn", "Жук", "A", "Ash", "E", "Éclair"), rows(a))
            nav(a, R.id.nav_sources)
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // The unknown id from the counts file is skipped, leaving one entry whose number comes
            // from that file.
            assertEquals(listOf("Read Light Novel\n(EN) 3"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
            // The global search reads on past the row without cover, into the next list.
            globalSearch(a, "a", R.id.searchTypeStart, false)
            waitUntil("results") { shown(a) is SeriesListFragment }
            // Both starting-with-a titles come back, one from each source's file.
            assertEquals(setOf("Ash", "Away"), rows(a).toSet())
        } finally {
            a.assets.setApkAssets(bundled, true)
        }
    }
}
