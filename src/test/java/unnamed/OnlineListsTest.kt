/*
 * Robolectric tests that choose a source through the current_source preference, launch the app,
 * open a list from the drawer and check the screen against what StandInSites serves. The sites
 * start in the @Before method. launch writes the preference before the activity is built, and
 * database flags must be written before launch to show in the lists. rows waits for a list screen
 * of the given kind, lays its RecyclerView out and checks that every adapter item became a child;
 * opensSeries taps a row and checks the series screen that follows.
 */
package unnamed

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sites.StandInSites

/** The latest chapters, the popular and recent lists and the search within a source, from the drawer against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class OnlineListsTest {
    private lateinit var activity: MainActivity
    /**
     * Opened on the application context when the test object is built, so tests can set read flags
     * before the activity exists and read downloads after it has moved on.
     */
    private val db = ReadingDatabase(RuntimeEnvironment.getApplication())

    @Before
    fun sites() = StandInSites.start()

    private fun launch(source: String) {
        // commit writes synchronously, so the source is stored before ReaderApp.launch builds the
        // activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("current_source", source).commit()
        activity = ReaderApp.launch()
    }

    /**
     * Returns false when the item is missing or disabled, because the menu then performs nothing;
     * listsASourceLacksAreDisabled relies on that.
     */
    private fun drawer(id: Int): Boolean = activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)

    private fun <T> rows(kind: Class<T>): List<View> = ReaderApp.rows(activity, kind).also {
        // ReaderApp.rows lays the list out 20000 pixels tall, so every row should be a child; if
        // some were left unbound, this count check fails rather than the test passing on part of
        // the list.
        assertEquals((ReaderApp.shown(activity)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)).adapter!!.itemCount, it.size)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun opensSeries(row: View, name: String) {
        row.performClick()
        ReaderApp.waitUntil("the series screen") { (ReaderApp.shown(activity) as? SeriesChaptersFragment)?.view != null }
        assertEquals(name, (ReaderApp.shown(activity) as SeriesChaptersFragment).seriesChapters!!.series.name)
    }

    @Test
    fun latestChaptersShowTheirFlagsAndATapReadsOne() {
        // Flags Harbor Lights chapter 3 before launch, so the latest list has the flag when it
        // binds its rows.
        db.setHistoryRead("boxnovel", "harbor-lights", "chapter-3", true)
        launch("boxnovel")
        assertTrue(drawer(R.id.nav_latest))
        val rows = rows(ChaptersFragment::class.java)
        assertEquals("Latest: Boxnovel", activity.supportActionBar!!.subtitle)
        assertEquals(listOf("The Silver Road", "Ash and Ember", "Harbor Lights").flatMap { listOf("$it Chapter 3", "$it Chapter 2") },
                rows.map { it.text(ResourceIds.seriesTitleTextView) + " " + it.text(ResourceIds.titleTextView) })
        // Rows go series by series, chapter 3 before chapter 2: Silver Road 3 and 2 at 0 and 1,
        // Ash and Ember at 2 and 3, Harbor Lights chapter 3 at 4, so only index 4 shows the read
        // flag.
        assertEquals(listOf(4), rows.indices.filter { rows[it].findViewById<View>(ResourceIds.statusViewImageView).visibility == View.VISIBLE })

        // Index 2 is Ash and Ember chapter 3, which opening in the reader marks read.
        rows[2].performClick()
        ReaderApp.waitUntil("the reader") { (ReaderApp.shown(activity) as? ReadingFragment)?.view != null }
        assertTrue(db.getChapterStatus("boxnovel", "ash-and-ember", "chapter-3").read)
    }

    @Test
    fun latestChaptersChosenByALongPressAreDownloadedToTheLibrary() {
        launch("boxnovel")
        drawer(R.id.nav_latest)
        val rows = rows(ChaptersFragment::class.java)
        // A long press starts the action mode with the first row, The Silver Road chapter 3,
        // chosen.
        assertTrue(rows[0].performLongClick())
        val fragment = ReaderApp.shown(activity) as ChaptersFragment
        assertTrue(fragment.actionMode!!.menu.performIdentifierAction(R.id.action_download, 0))
        // The screen is left while the download runs.
        drawer(R.id.nav_global_search)
        // Polls the database because the download finishes on the tasks' thread after the list
        // screen is gone.
        ReaderApp.waitUntil("the download") { db.getChapterData("boxnovel", "silver-road", "chapter-3") != null }
        assertTrue(db.getChapterData("boxnovel", "silver-road", "chapter-3")!!.text!!.contains("The letter reached the city."))
        assertEquals(listOf("The Silver Road"), db.getSeries().map { it.name })
    }

    @Test
    fun popularAndRecentListsOpenTheirSeries() {
        launch("read_top_novels")
        assertTrue(drawer(R.id.nav_popular))
        // the site's first page holds two series
        assertEquals(listOf("The Silver Road", "Ash and Ember"), rows(SeriesListFragment::class.java).map { it.text(ResourceIds.titleTextView) })
        // Only the global search gives this list a subtitle.
        assertNull(activity.supportActionBar!!.subtitle)
        assertTrue(drawer(R.id.nav_recent))
        val recent = rows(RecentNovelsFragment::class.java)
        assertEquals(3, recent.size)
        opensSeries(recent.first { it.text(ResourceIds.titleTextView) == "Harbor Lights" }, "Harbor Lights")
    }

    @Test
    fun searchInTheSourceUsesItsOwnFormAndAnEmptyNameFindsAll() {
        launch("read_light_novel")
        assertTrue(drawer(R.id.nav_search))
        ReaderApp.waitUntil("the search form") { (ReaderApp.shown(activity) as? SourceSearchFragment)?.view != null }
        val form = ReaderApp.shown(activity)!!.requireView()
        // Only this source's form has the completed button, so finding it shows the search screen
        // is the one for read_light_novel.
        assertTrue(form.findViewById<View>(ResourceIds.completedButton) != null)
        form.findViewById<EditText>(ResourceIds.editTextName).setText("silver")
        form.findViewById<View>(R.id.searchButton).performClick()
        val found = rows(SourceSearchResultsFragment::class.java)
        assertEquals(listOf("The Silver Road"), found.map { it.text(ResourceIds.titleTextView) })
        opensSeries(found[0], "The Silver Road")

        // The first pop leaves the series screen and the second leaves the results, returning to
        // the form.
        activity.supportFragmentManager.popBackStackImmediate()
        activity.supportFragmentManager.popBackStackImmediate()
        ReaderApp.waitUntil("the form again") { (ReaderApp.shown(activity) as? SourceSearchFragment)?.view != null }
        val again = ReaderApp.shown(activity)!!.requireView()
        // An empty name returns all three series of the source.
        again.findViewById<EditText>(ResourceIds.editTextName).setText("")
        again.findViewById<View>(R.id.searchButton).performClick()
        assertEquals(3, rows(SourceSearchResultsFragment::class.java).size)
    }

    @Test
    fun anErrorStatusFromTheSiteShowsAnEmptyList() {
        launch("boxnovel")
        // While this property is set, requests to this host fail; clearing it in the finally block
        // keeps later tests in the same JVM unaffected.
        System.setProperty("standin.fail", "boxnovel.com")
        try {
            drawer(R.id.nav_latest)
            assertTrue(rows(ChaptersFragment::class.java).isEmpty())
            assertEquals(View.VISIBLE, ReaderApp.shown(activity)!!.requireView().findViewById<View>(R.id.emptyView).visibility)
        } finally {
            System.clearProperty("standin.fail")
        }
    }

    @Test
    fun listsASourceLacksAreDisabled() {
        // novel_planet has no latest list, so its drawer item is disabled while popular and search
        // stay enabled.
        launch("novel_planet")
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        assertFalse(menu.findItem(R.id.nav_latest).isEnabled)
        assertFalse(drawer(R.id.nav_latest))
        assertTrue(menu.findItem(R.id.nav_popular).isEnabled && menu.findItem(R.id.nav_search).isEnabled)
        // A second launch builds a new activity whose drawer follows hako, which has no search of
        // its own.
        launch("hako")
        assertFalse(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_search).isEnabled)
    }
}
