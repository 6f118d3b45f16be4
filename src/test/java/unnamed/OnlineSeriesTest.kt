/*
 * Robolectric tests of the series screen and its chapter actions, with StandInSites serving the
 * pages and a fresh activity for each test. open runs BookLoadTask directly on a SeriesBean and
 * waits until the SeriesChaptersFragment has a view. In that screen's ListView, row 0 is the
 * header, so chapter index i sits at position i + 1 everywhere below. Downloads and read marks go
 * through OnlineChaptersActionModeCallback with a RoboMenuItem. The appearance of a snackbar marks
 * the end of a download, and the results are then read back from ReadingDatabase.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.sufficientlysecure.htmltextview.HtmlTextView
import sites.StandInSites

/** J9, J11 and J13 on a series read from the stand-in sites. */
@RunWith(RobolectricTestRunner::class)
class OnlineSeriesTest {
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        // The sites start before launch because the first screen loads the current source's
        // catalogue as the activity starts.
        StandInSites.start()
        activity = ReaderApp.launch()
    }

    private fun open(source: String, id: String = "silver-road"): SeriesChaptersFragment {
        // Loads the series without going through any list screen; the new View is only passed to
        // the task's constructor.
        BookLoadTask(activity, View(activity)).execute(SeriesBean(source, false, id, "The Silver Road"))
        ReaderApp.waitUntil("the series screen") { (ReaderApp.shown(activity) as? SeriesChaptersFragment)?.view != null }
        return ReaderApp.shown(activity) as SeriesChaptersFragment
    }

    @Test
    fun seriesTappedInTheCatalogueShowsItsDetailsAndReadFlagsAndItsChapterIsRead() {
        // The first screen lists the current source's catalogue; a tap on a series opens it.
        val source = PreferenceManager.getDefaultSharedPreferences(activity).getString("current_source", null)!!
        val db = ReadingDatabase(activity)
        // Flags chapter 2 read before the series opens, so the screen's beans carry it in
        // flagRead.
        db.setHistoryRead(source, "silver-road", "chapter-2", true)
        val catalogue = activity.findViewById<RecyclerView>(ResourceIds.recyclerView)
        // Searched again on every poll because the catalogue binds its rows after loading; the
        // nullable lookup skips rows that have no title view.
        fun row() = catalogue.children.firstOrNull { it.findViewById<TextView?>(ResourceIds.titleTextView)?.text == "The Silver Road" }
        ReaderApp.waitUntil("the catalogue") { row() != null }
        row()!!.performClick()
        ReaderApp.waitUntil("the series screen") { (ReaderApp.shown(activity) as? SeriesChaptersFragment)?.view != null }
        val screen = ReaderApp.shown(activity) as SeriesChaptersFragment

        val list = ReaderApp.chapterList(screen)
        // getView(0) builds the header row directly from the adapter, with no layout pass needed.
        val header = list.adapter.getView(0, null, list)
        assertEquals("The Silver Road", header.findViewById<TextView>(ResourceIds.seriesTitleTextView).text.toString())
        assertTrue(header.findViewById<TextView>(ResourceIds.metadataTextView).text.toString().contains("Mara Quill"))
        val chapters = screen.seriesChapters!!.chapters
        // Sorted, since only which chapters are present is checked here, not their order.
        assertEquals(listOf("chapter-1", "chapter-2", "chapter-3"), chapters.map { it.id }.sorted())
        assertEquals(listOf("chapter-2"), chapters.filter { it.flagRead }.map { it.id })

        val first = chapters.indexOfFirst { it.id == "chapter-1" }
        val reader = ReaderApp.readChapter(activity, screen, first)
        val text = reader.requireView().findViewById<HtmlTextView>(ResourceIds.htmlText).text.toString()
        assertTrue(text, text.contains("The Silver Road, chapter 1.") && text.contains("The road began at the mill."))
        // Reading a chapter marks it read in the database under the current source.
        assertTrue(db.getChapterStatus(source, "silver-road", "chapter-1").read)
    }

    @Test
    fun scanMangaSheetFillsTheFieldsItsLinesName() {
        val screen = open("scan-manga", "100/silver-road")
        val list = ReaderApp.chapterList(screen)
        val header = list.adapter.getView(0, null, list)
        // The header joins the sheet's fields one per line, year then author then status, while
        // the genres are kept apart on the series bean.
        assertEquals("Year: 2020\nAuthor: Mara Quill\nStatus: Licence", header.findViewById<TextView>(ResourceIds.metadataTextView).text.toString())
        assertEquals("Fantasy", screen.seriesChapters!!.series.genres)
    }

    @Test
    fun chapterThatIsAFileOpensInAViewer() {
        val screen = open("novel_planet")
        val last = screen.seriesChapters!!.chapters.indexOfFirst { it.id == "chapter-3" }
        ReaderApp.chapterList(screen).performItemClick(null, last + 1, 0)
        var chooser: Intent? = null
        ReaderApp.waitUntil("the viewer") {
            // nextStartedActivity hands out and drops one started intent per call until none is
            // left, so this drains the queue and keeps the first chooser.
            chooser = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        }
        // The untyped getParcelableExtra(String) is deprecated from API 33 but still returns the
        // wrapped intent.
        @Suppress("DEPRECATION")
        val view = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The file reaches the viewer through the app's own provider authority, with a PDF type.
        assertEquals("net.pelnolin.ranobe.provider", view.data!!.authority)
    }

    @Test
    fun chapterWithNeitherTextNorFileStaysOnTheSeriesScreen() {
        val screen = open("boxnovel")
        // The extra chapter exists only in the screen's list, so the site has neither text nor
        // file for it.
        screen.seriesChapters!!.chapters.add(ChapterBean("chapter-9", "Chapter 9", null, 0L))
        val list = ReaderApp.chapterList(screen)
        // With the header at 0, the last chapter sits at position chapters.size.
        list.performItemClick(null, screen.seriesChapters!!.chapters.size, 0)
        ReaderApp.waitUntil("the message") { activity.findViewById<View?>(com.google.android.material.R.id.snackbar_text) != null }
        assertTrue(ReaderApp.shown(activity) is SeriesChaptersFragment)
        assertFalse(ReadingDatabase(activity).getChapterStatus("boxnovel", "silver-road", "chapter-9").read)
    }

    @Test
    fun chosenChaptersAreDownloadedToTheLibraryAndAFailureCountsShort() {
        val screen = open("novel_planet")
        val chapters = screen.seriesChapters!!.chapters
        // chapter-9 is unknown to the site, so its download fails while the other two succeed.
        chapters.add(ChapterBean("chapter-9", "Chapter 9", null, 0L))
        val list = ReaderApp.chapterList(screen)
        for (id in listOf("chapter-1", "chapter-3", "chapter-9")) list.setItemChecked(chapters.indexOfFirst { it.id == id } + 1, true)
        // Called directly with a null mode; a true result means the item was handled.
        assertTrue(OnlineChaptersActionModeCallback(screen).onActionItemClicked(null, RoboMenuItem(R.id.action_download)))
        ReaderApp.waitUntil("the download") { activity.findViewById<View?>(com.google.android.material.R.id.snackbar_text) != null }

        val db = ReadingDatabase(activity)
        val stored = db.getSeriesChapters("novel_planet", "silver-road")!!
        // Only the two chapters that came down are stored; the failed one leaves no row.
        assertEquals(listOf("chapter-1", "chapter-3"), stored.chapters.map { it.id })
        assertTrue(db.getChapterData("novel_planet", "silver-road", "chapter-1")!!.text!!.contains("The road began at the mill."))
        val file = db.getChapterData("novel_planet", "silver-road", "chapter-3")!!
        // A file chapter keeps no text, only a path under the first external files folder named
        // library, plus its MIME type.
        assertNull(file.text)
        assertTrue(file.path!!.startsWith(ContextCompat.getExternalFilesDirs(activity, "library")[0].absolutePath))
        assertEquals("application/pdf", file.type)
        // The in-memory bean is flagged as added once its chapter is stored.
        assertTrue(chapters.first { it.id == "chapter-1" }.flagAdded)
    }

    @Test
    fun chapterWhoseContentFailsLeavesTheNextToDownload() {
        val screen = open("novelspread")
        val chapters = screen.seriesChapters!!.chapters
        // Inserted first, so the failing chapter is tried before chapter-1, which must still come
        // down.
        chapters.add(0, ChapterBean("chapter-9", "Chapter 9", null, 0L))
        val list = ReaderApp.chapterList(screen)
        for (id in listOf("chapter-9", "chapter-1")) list.setItemChecked(chapters.indexOfFirst { it.id == id } + 1, true)
        assertTrue(OnlineChaptersActionModeCallback(screen).onActionItemClicked(null, RoboMenuItem(R.id.action_download)))
        ReaderApp.waitUntil("the download") { activity.findViewById<View?>(com.google.android.material.R.id.snackbar_text) != null }
        val db = ReadingDatabase(activity)
        assertNull(db.getChapterData("novelspread", "silver-road", "chapter-9"))
        assertTrue(db.getChapterData("novelspread", "silver-road", "chapter-1")!!.text!!.contains("The road began at the mill."))
    }

    @Test
    fun chosenChaptersAreMarkedReadAndUnread() {
        val screen = open("boxnovel")
        val chapters = screen.seriesChapters!!.chapters
        val list = ReaderApp.chapterList(screen)
        list.setItemChecked(chapters.indexOfFirst { it.id == "chapter-2" } + 1, true)
        // Marking runs at once, so the database is checked without waiting.
        assertTrue(OnlineChaptersActionModeCallback(screen).onActionItemClicked(null, RoboMenuItem(R.id.action_mark_read)))
        val db = ReadingDatabase(activity)
        assertTrue(db.getChapterStatus("boxnovel", "silver-road", "chapter-2").read)
        assertTrue(OnlineChaptersActionModeCallback(screen).onActionItemClicked(null, RoboMenuItem(R.id.action_mark_unread)))
        assertFalse(db.getChapterStatus("boxnovel", "silver-road", "chapter-2").read)
    }

    @Test
    fun chapterTappedInTheLatestListIsRead() {
        // Uses whatever source the preference already holds; nothing is set before launch.
        activity.findViewById<NavigationView>(ResourceIds.nav_view).menu.performIdentifierAction(R.id.nav_latest, 0)
        fun rows() = (ReaderApp.shown(activity) as? ChaptersFragment)?.view?.findViewById<RecyclerView>(ResourceIds.recyclerView)?.children?.toList()
        ReaderApp.waitUntil("the latest chapters") { !rows().isNullOrEmpty() }
        val row = rows()!!.first()
        val series = row.findViewById<TextView>(ResourceIds.seriesTitleTextView).text.toString()
        val chapter = row.findViewById<TextView>(ResourceIds.titleTextView).text.toString()
        row.performClick()
        ReaderApp.waitUntil("the reader") { (ReaderApp.shown(activity) as? ReadingFragment)?.view != null }
        val text = ReaderApp.shown(activity)!!.requireView().findViewById<HtmlTextView>(ResourceIds.htmlText).text.toString()
        // The site's chapter text names its series and the number from the title: a row "The
        // Silver Road" with "Chapter 3" must show "The Silver Road, chapter 3.".
        assertTrue("$series / $chapter: $text", text.contains("$series, chapter ${chapter.substringAfterLast(' ')}."))
    }
}
