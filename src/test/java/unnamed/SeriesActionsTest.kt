/*
 * Robolectric tests that drive the series chapters screen through its toolbar menu, its resume
 * button and its cover thumbnail. Each test seeds data through ReadingDatabase or preferences
 * where needed, launches MainActivity with ReaderApp.launch, and then opens a series in one of two
 * ways: openFromCatalogue taps a catalogue row, and openStored opens the series saved in the
 * library. Both helpers wait until a menu item of that screen exists, because item and choose read
 * the toolbar menu of whatever activity is current. Results are checked in the database, the
 * clipboard, the next started intent and the default preferences.
 */
package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.PopupImageActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sites.StandInSites

/** J10: the series screen's menu, resume button and cover, on a series from a list and on one from the library. */
@RunWith(RobolectricTestRunner::class)
class SeriesActionsTest {
    /**
     * This field must be assigned by ReaderApp.launch before item, choose or the open helpers run.
     * The last test assigns it again to check what survives a relaunch.
     */
    private lateinit var activity: MainActivity
    /**
     * The tests use this database both to seed data before launch and to read back what the menu
     * actions wrote.
     */
    private val db = ReadingDatabase(RuntimeEnvironment.getApplication())

    @Before
    fun sites() = StandInSites.start()

    /**
     * Menu.findItem gives null until the menu holds this id, so the open helpers wait for a
     * non-null item before any test reads isVisible or isChecked on it.
     */
    private fun item(id: Int) = activity.findViewById<Toolbar>(ResourceIds.toolbar).menu.findItem(id)
    /**
     * performIdentifierAction returns false when no item with this id handles the action, so the
     * assertion makes a missing item fail the test at once.
     */
    private fun choose(id: Int) = assertTrue(activity.findViewById<Toolbar>(ResourceIds.toolbar).menu.performIdentifierAction(id, 0))

    /** Taps the row named [name] in the source's catalogue, the start screen. */
    private fun openFromCatalogue(name: String): SeriesChaptersFragment {
        // first throws when no row shows this title, so a catalogue that lacks the series fails
        // here.
        ReaderApp.rows(activity, SourceSeriesFragment::class.java).first { it.findViewById<TextView>(ResourceIds.titleTextView)?.text == name }.performClick()
        ReaderApp.waitUntil("the series screen") { (ReaderApp.shown(activity) as? SeriesChaptersFragment)?.view != null }
        // The copy-name item marks the catalogue series menu as ready; a stored series waits for
        // the sort item instead (see openStored).
        ReaderApp.waitUntil("its menu") { item(R.id.action_copy_name) != null }
        return ReaderApp.shown(activity) as SeriesChaptersFragment
    }

    private fun openStored() = ReaderApp.openSeries(activity).also { ReaderApp.waitUntil("its menu") { item(R.id.action_sort) != null } }

    @Test
    fun seriesFromTheCatalogueIsBookmarkedAndCopiedAndItsCoverOpens() {
        activity = ReaderApp.launch()
        val screen = openFromCatalogue("Harbor Lights")
        // Bookmark and unbookmark are a pair: exactly one of them is visible at a time, and
        // choosing one swaps them.
        assertTrue(item(R.id.action_bookmark).isVisible && !item(R.id.action_unbookmark).isVisible)
        choose(R.id.action_bookmark)
        assertEquals(listOf("Harbor Lights"), db.getBookmarks().map { it.name })
        assertTrue(!item(R.id.action_bookmark).isVisible && item(R.id.action_unbookmark).isVisible)
        choose(R.id.action_unbookmark)
        // After unbookmarking, the database holds no bookmarks and the bookmark item is visible
        // again.
        assertTrue(db.getBookmarks().isEmpty() && item(R.id.action_bookmark).isVisible)

        choose(R.id.action_copy_name)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Harbor Lights", clipboard.primaryClip!!.getItemAt(0).text)
        // The snackbar can appear after the action returns, so the test polls for its text rather
        // than reading it once.
        ReaderApp.waitUntil("the message") { activity.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text == activity.getString(R.string.label_copied_clipboard) }

        // Row 0 of the chapter list is the series header; getChildAt gives null before layout, and
        // error turns that into a named failure.
        val header = ReaderApp.chapterList(screen).getChildAt(0) ?: error("no header")
        header.findViewById<View>(ResourceIds.imageViewSeriesMini).performClick()
        // nextStartedActivity takes the intent that tapping the thumbnail started, as recorded by
        // Robolectric's activity shadow.
        val popup = shadowOf(activity).nextStartedActivity
        assertEquals(PopupImageActivity::class.java.name, popup.component!!.className)
        assertEquals("https://www.readlightnovel.org/covers/harbor-lights.jpg", popup.getStringExtra("imageUrl"))
        // Starting PopupImageActivity from that very intent makes it load the "imageUrl" extra
        // checked just above; setup runs it through create, start and resume.
        val image = Robolectric.buildActivity(PopupImageActivity::class.java, popup).setup().get().findViewById<ImageView>(ResourceIds.imageViewPopup)
        // The test passes once the popup's ImageView holds a BitmapDrawable, that is, once a
        // bitmap has been decoded from the fetched cover.
        ReaderApp.waitUntil("the cover") { image.drawable is BitmapDrawable }
    }

    @Test
    fun resumeReadsTheChapterAfterTheLastReadAndGlobalSearchLooksForTheName() {
        // commit writes synchronously before launch, so the app opens on this source's catalogue.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("current_source", "boxnovel").commit()
        // Chapter 2 is marked as the last one read, so resume must open chapter 3, the one after
        // it.
        db.setHistoryRead("boxnovel", "ash-and-ember", "chapter-2", true)
        activity = ReaderApp.launch()
        val screen = openFromCatalogue("Ash and Ember")
        screen.requireView().findViewById<View>(ResourceIds.fabResume).performClick()
        ReaderApp.waitUntil("the reader") { (ReaderApp.shown(activity) as? ReadingFragment)?.view != null }
        // Opening chapter 3 in the reader is what marks it read.
        assertTrue(db.getChapterStatus("boxnovel", "ash-and-ember", "chapter-3").read)

        // popBackStackImmediate returns to the series screen synchronously, and the test then
        // waits for that screen's menu to come back.
        activity.supportFragmentManager.popBackStackImmediate()
        ReaderApp.waitUntil("its menu") { item(R.id.action_global_search) != null }
        choose(R.id.action_global_search)
        val found = ReaderApp.rows(activity, SeriesListFragment::class.java).map { it.findViewById<TextView>(ResourceIds.titleTextView).text.toString() }
        // The found list is the failure message, and every title in it must be the series name.
        assertTrue(found.toString(), found.isNotEmpty() && found.all { it == "Ash and Ember" })
    }

    @Test
    fun seriesFromTheLibraryOpensOfflineAndSortsItsChaptersAsLastChosen() {
        // saveSeries gives a nullable row id; !! fails the test if nothing was saved.
        val rowId = db.saveSeries(ReaderApp.series)!!
        // The chapters are saved in the order 2, 10, 1, with a pause between saves. Sorting by
        // download then gives the newest first (1, 10, 2), while the natural sort compares the
        // numbers (1, 2, 10).
        for (id in listOf("2", "10", "1")) {
            db.saveChapterText(rowId, ChapterBean(id, "Chapter $id", "2020-01-01", 0L), "<p>$id</p>")
            Thread.sleep(20)
        }
        activity = ReaderApp.launch()
        var screen = openStored()
        assertTrue(screen.seriesChapters!!.series.offline)
        // This local function reads the var screen on each call, so after the reassignment further
        // down it reads the newly opened screen.
        fun order() = screen.seriesChapters!!.chapters.map { it.id }
        assertEquals(listOf("1", "2", "10"), order())
        assertTrue(item(R.id.action_sort).isVisible && item(R.id.action_sort_natural).isChecked)
        choose(R.id.action_sort_downloaded)
        assertEquals(listOf("1", "10", "2"), order())
        // The sort choice is stored under this preference key as "D".
        assertEquals("D", PreferenceManager.getDefaultSharedPreferences(activity).getString("setting_sort_offline_chapters", null))

        // After a relaunch the series still opens in download order, with that menu item checked,
        // which shows the choice is read back from preferences.
        activity = ReaderApp.launch()
        screen = openStored()
        assertEquals(listOf("1", "10", "2"), order())
        assertTrue(item(R.id.action_sort_downloaded).isChecked)
        choose(R.id.action_sort_natural)
        assertEquals(listOf("1", "2", "10"), order())
    }
}
