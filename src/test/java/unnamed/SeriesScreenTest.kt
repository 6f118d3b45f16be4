/*
 * Tests for a series opened from the library: its header and chapter rows, and the multi-choice
 * action mode with its select, EPUB, export, mark-read and delete actions. Before each test a
 * series is stored, permission to write external storage is granted for the file actions, and the
 * series screen is opened. The helpers use reflection to read AbsListView's private action mode
 * and the app's wrapped MultiChoiceModeListener, then call onActionItemClicked directly with a
 * RoboMenuItem. Row 0 is the series header, so chapter index i sits at list position i + 1.
 */
package unnamed

import android.Manifest
import android.content.DialogInterface
import android.os.Environment
import android.view.ActionMode
import android.widget.AbsListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import sites.Library
import sites.StandInSites

/** J9 (a series opened from the library) and J13 (the offline chapter actions). */
@RunWith(RobolectricTestRunner::class)
class SeriesScreenTest {
    private lateinit var activity: MainActivity
    /**
     * Tests that store more data assign this again after reopening the series, so the helpers read
     * the new list.
     */
    private lateinit var screen: SeriesChaptersFragment
    private val db = ReadingDatabase(RuntimeEnvironment.getApplication())

    @Before
    fun openSeries() {
        // The tests below expect this default series to hold three chapters, titled "Chapter 1" to
        // "Chapter 3", with ids "1" to "3".
        ReaderApp.storeSeries()
        // EPUB and HTML export write under the external storage directory, and that needs this
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = ReaderApp.launch()
        screen = ReaderApp.openSeries(activity)
    }

    /** The action mode the list started on its first checked row. */
    private fun mode() = ReflectionHelpers.getField<ActionMode>(ReaderApp.chapterList(screen), "mChoiceActionMode")

    /** The list's own action-mode callback (OfflineChaptersActionModeCallback for a stored series). */
    private fun callback(): AbsListView.MultiChoiceModeListener =
            ReflectionHelpers.getField(ReflectionHelpers.getField<Any>(ReaderApp.chapterList(screen), "mMultiChoiceModeCallback"), "mWrapped")

    /** Checks chapters by index, as long presses in the list do, and runs the action. */
    private fun act(action: Int, vararg chapters: Int): Boolean {
        // The list is read again on each call, because tests replace screen.
        val list = ReaderApp.chapterList(screen)
        // The + 1 skips the header; checking the first row is what starts the action mode that
        // mode() returns.
        chapters.forEach { list.setItemChecked(it + 1, true) }
        // A RoboMenuItem carries only the id, which is all the callback is given here to choose
        // its action.
        return callback().onActionItemClicked(mode(), RoboMenuItem(action))
    }

    @Test
    fun chaptersAreChosenOneByOneByRangeAndAllAndTheTitleCountsThem() {
        // This stores the series again with five chapters and reopens it, so positions 1 to 5 are
        // chapters.
        ReaderApp.storeSeries(5)
        screen = ReaderApp.openSeries(activity)
        val list = ReaderApp.chapterList(screen)
        list.setItemChecked(1, true)
        assertTrue(callback() is OfflineChaptersActionModeCallback)
        // The title counts the checked rows and uses the singular form for one.
        assertEquals("1 chapter selected", mode().title)

        // After select range, checking position 5 and then position 3 also checks position 4, the
        // row between them. Together with the earlier row 1 this gives rows 1, 3, 4 and 5.
        callback().onActionItemClicked(mode(), RoboMenuItem(R.id.action_select_range))
        list.setItemChecked(5, true)
        list.setItemChecked(3, true)
        assertEquals(listOf(1, 3, 4, 5), (1 until list.count).filter { list.isItemChecked(it) })
        assertEquals("4 chapters selected", mode().title)

        callback().onActionItemClicked(mode(), RoboMenuItem(R.id.action_select_all))
        // Select all checks the five chapter rows but not the header at position 0.
        assertEquals(5, list.checkedItemCount)
        assertFalse(list.isItemChecked(0))
        // Select all is no tap: the next tap starts a range of its own.
        list.setItemChecked(2, false)
        // Unchecking one row leaves the other four checked.
        assertEquals(4, list.checkedItemCount)
    }

    @Test
    fun storedSeriesOpensWithItsDetailsAndChapters() {
        val list = ReaderApp.chapterList(screen)
        // The list holds one header row plus the three stored chapters.
        assertEquals(1 + 3, list.count)
        // When the header is not laid out yet, it is built straight from the adapter.
        val header = list.getChildAt(0) ?: list.adapter.getView(0, null, list)
        assertEquals("First Series", header.findViewById<TextView>(ResourceIds.seriesTitleTextView).text.toString())
        assertTrue(header.findViewById<TextView>(ResourceIds.metadataTextView).text.toString().contains("Someone"))
        // Each row after the header is a ChapterBean, in stored order.
        assertEquals(listOf("Chapter 1", "Chapter 2", "Chapter 3"), (1..3).map { (list.getItemAtPosition(it) as ChapterBean).chapter })
    }

    @Test
    fun chosenChaptersAreSavedAsOneEpubWithTheCover() {
        // The sites are started so the cover URL given below can be fetched into the book.
        StandInSites.start()
        // The "&" in the name means the title has to be escaped in the XML and still read back as
        // given.
        db.saveSeries(ReaderApp.series.copy(name = "First & Series", imageUrl = Library.coverUrl("boxnovel", Library.series[0])))
        screen = ReaderApp.openSeries(activity, "First & Series")
        // The helper waits until the file exists and the latest dialog is no longer showing, so
        // the zip is not read while the dialog is still up.
        fun save(vararg chapters: Int, name: String): File {
            assertTrue(act(R.id.action_save_epub, *chapters))
            // The file name is the series name followed by the 1-based numbers of the first and
            // last chosen chapters: indexes 0 and 2 give "[1 - 3]", and index 1 alone gives "[2]".
            val file = File(Environment.getExternalStorageDirectory(), "Ranobe/epub/$name.epub")
            ReaderApp.waitUntil("the EPUB") { file.exists() && ShadowDialog.getLatestDialog()?.isShowing == false }
            return file
        }
        // The DOM parser throws on XML that is not well-formed, so parsing the OPF also checks its
        // form.
        fun opf(file: File) = ZipFile(file).use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it.getInputStream(it.getEntry("epub/package.opf"))) }
        val file = save(0, 2, name = "First & Series [1 - 3]")
        // The package is well-formed XML, with the title as given and an identifier of this book's own.
        val book = opf(file)
        assertEquals("First & Series [1 - 3]", book.getElementsByTagName("dc:title").item(0).textContent)
        // Unchecking every row first means the second book holds only chapter 2.
        ReaderApp.chapterList(screen).let { list -> (1 until list.count).forEach { list.setItemChecked(it, false) } }
        val other = opf(save(1, name = "First & Series [2]"))
        // Two books saved one after the other must not share an identifier.
        assertFalse(book.getElementsByTagName("dc:identifier").item(0).textContent == other.getElementsByTagName("dc:identifier").item(0).textContent)

        ZipFile(file).use { zip ->
            val entries = zip.entries().toList()
            // EPUB requires the mimetype entry to come first, stored without compression.
            assertEquals("mimetype", entries[0].name)
            assertEquals(ZipEntry.STORED, entries[0].method)
            assertEquals("application/epub+zip", zip.getInputStream(entries[0]).reader().readText())
            fun text(name: String) = zip.getInputStream(zip.getEntry(name)).reader().readText()
            assertTrue(text("META-INF/container.xml").contains("full-path=\"epub/package.opf\""))
            val opf = text("epub/package.opf")
            // Spine ids are numbered by position in the book (c1, c2), not by chapter number.
            assertTrue(opf.contains("<itemref idref=\"c1\"/>") && opf.contains("<itemref idref=\"c2\"/>"))
            assertTrue(opf.contains("<item href=\"cover/cover.jpg\" id=\"cover-img\" media-type=\"image/jpeg\"/>"))
            assertTrue(zip.getEntry("epub/cover/cover.jpg").size > 0)
            // The book's second file holds chapter 3, and its navigation title has a non-breaking
            // space written as &#160;.
            assertTrue(text("epub/nav.xhtml").contains("<a href=\"chapters/2.xhtml\">Chapter&#160;3</a>"))
            assertTrue(text("epub/chapters/1.xhtml").contains("Text of chapter 1"))
            assertTrue(text("epub/chapters/2.xhtml").contains("Text of chapter 3"))
            // Only two chapters were chosen, so no third chapter file exists.
            assertNull(zip.getEntry("epub/chapters/3.xhtml"))
        }
    }

    @Test
    fun chosenChaptersAreExportedAsHtmlFilesUnderNamesFilesCanHold() {
        // This adds a fourth chapter whose title has characters a file name cannot hold.
        db.saveChapterText(db.saveSeries(ReaderApp.series)!!, ChapterBean("4", "Part 4: A/B?", "2020-01-04", 0L), "<p>Four</p>")
        screen = ReaderApp.openSeries(activity)
        // Indexes 1 and 3 are chapters 2 and 4.
        assertTrue(act(R.id.action_save_storage, 1, 3))
        val folder = File(Environment.getExternalStorageDirectory(), "Ranobe/export/First Series")
        // ":", "/" and "?" each become "_", so "Part 4: A/B?" is saved as "Part 4_ A_B_.html". The
        // test waits on this last file.
        ReaderApp.waitUntil("the export") { File(folder, "Part 4_ A_B_.html").exists() }
        // Each file holds the stored chapter HTML unchanged.
        assertEquals("<p>Text of chapter 2</p>", File(folder, "Chapter 2.html").readText())
        assertEquals("<p>Four</p>", File(folder, "Part 4_ A_B_.html").readText())
    }

    @Test
    fun chosenChaptersAreMarkedReadAndUnread() {
        // Marking indexes 0 and 1 read gives flags [true, true, false]; after the rows are
        // cleared, marking index 1 unread gives [true, false, false].
        assertTrue(act(R.id.action_mark_read, 0, 1))
        assertEquals(listOf(true, true, false), db.getSeriesChapters("boxnovel", "s1")!!.chapters.map { it.flagRead })
        ReaderApp.chapterList(screen).let { list -> (1 until list.count).forEach { list.setItemChecked(it, false) } }
        assertTrue(act(R.id.action_mark_unread, 1))
        assertEquals(listOf(true, false, false), db.getSeriesChapters("boxnovel", "s1")!!.chapters.map { it.flagRead })
    }

    @Test
    fun deletedChaptersLeaveTheListAndTheLastOneTakesTheSeries() {
        // Delete asks for confirmation first, and the dialog's positive button carries it out.
        assertTrue(act(R.id.action_delete, 0))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The list shrinks to the header plus two chapters, and ids "2" and "3" remain.
        ReaderApp.waitUntil("the deletion") { ReaderApp.chapterList(screen).count == 1 + 2 }
        assertEquals(listOf("2", "3"), db.getSeriesChapters("boxnovel", "s1")!!.chapters.map { it.id })

        ReaderApp.chapterList(screen).let { list -> (1 until list.count).forEach { list.setItemChecked(it, false) } }
        // Deleting the last two chapters also removes the series: the screen closes, and the
        // database has no chapters for it and no stored series.
        assertTrue(act(R.id.action_delete, 0, 1))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ReaderApp.waitUntil("the series to go") { ReaderApp.shown(activity) !is SeriesChaptersFragment }
        assertNull(db.getSeriesChapters("boxnovel", "s1"))
        assertTrue(db.getSeries().isEmpty())
    }

}
