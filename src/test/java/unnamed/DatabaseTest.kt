/*
 * Exercises ReadingDatabase on the Robolectric application's storage: library series and chapters,
 * bookmarks, reading history with positions, and categories. saveSeries returns a row id that the
 * chapter-saving calls take, while reads and read flags address rows by source id, series id and
 * chapter id. Robolectric gives each test a fresh application, so every test starts from empty
 * tables.
 */
package unnamed

import net.pelnolin.ranobe.bean.BookmarkSeriesBean
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val db = ReadingDatabase(RuntimeEnvironment.getApplication())
    /**
     * One series shared by the tests; copy() gives variants with the same source and series ids.
     */
    private val series = SeriesBean("boxnovel", true, "s1", "First Series", "http://c/1.jpg", summary = "About")

    /**
     * Only the id varies; title, date and number are fixed, so tests can tell chapters apart by id
     * alone.
     */
    private fun chapter(id: String) = ChapterBean(id, "Chapter $id", "2020-01-01", 0L)

    @Test
    fun seriesWithChaptersIsSavedAndReadBackInNaturalOrder() {
        val rowId = db.saveSeries(series)!!
        // Saved out of order; as strings "10" would sort before "2", so the read-back order below
        // shows a natural, numeric ordering.
        for (id in listOf("10", "9", "2")) db.saveChapterText(rowId, chapter(id), "<p>Text of $id</p>")
        db.saveChapterPath(rowId, chapter("11"), "/files/library/11.pdf", "application/pdf")
        // The read flag is set by ids rather than by row id.
        db.setChapterRead("boxnovel", "s1", "9", true)

        val loaded = db.getSeriesChapters("boxnovel", "s1")!!
        assertEquals("First Series", loaded.series.name)
        assertEquals("About", loaded.series.summary)
        assertEquals(listOf("2", "9", "10", "11"), loaded.chapters.map { it.id })
        // Only chapter "9" carries the read flag.
        assertEquals(listOf(false, true, false, false), loaded.chapters.map { it.flagRead })
        assertEquals(listOf("s1"), db.getSeries().map { it.id })

        val text = db.getChapterData("boxnovel", "s1", "10")!!
        assertEquals("<p>Text of 10</p>", text.text)
        // Chapters saved as text report the text/html type.
        assertEquals("text/html", text.type)
        val file = db.getChapterData("boxnovel", "s1", "11")!!
        // A chapter saved as a file has no text, only its path.
        assertNull(file.text)
        assertEquals("/files/library/11.pdf", file.path)

        // Saving text over a file chapter replaces the path, and saving the series again keeps its row.
        db.saveChapterText(rowId, chapter("11"), "now text")
        assertEquals("now text", db.getChapterData("boxnovel", "s1", "11")!!.text)
        // Saving the same source and series ids again returns the existing row id and updates the
        // name.
        assertEquals(rowId, db.saveSeries(series.copy(name = "Renamed")))
        assertEquals("Renamed", db.getSeriesChapters("boxnovel", "s1")!!.series.name)
    }

    @Test
    fun unknownSeriesAndChaptersGiveNothing() {
        // Unknown series and chapters give null, setting a flag on them does not throw, and their
        // position reads as zero.
        assertNull(db.getSeriesChapters("boxnovel", "missing"))
        assertNull(db.getChapterData("boxnovel", "missing", "1"))
        db.setChapterRead("boxnovel", "missing", "1", true)
        assertEquals(0, db.getChapterPosition(true, "boxnovel", "missing", "1"))
    }

    @Test
    fun bookmarksAreAddedOnceListedAndTheirLastChapterUpdated() {
        db.addBookmark(series)
        // Adding the same series twice still leaves one bookmark.
        db.addBookmark(series)
        val bookmarks = db.getBookmarks()
        assertEquals(1, bookmarks.size)
        assertEquals("First Series", bookmarks[0].name)
        assertNull(bookmarks[0].lastChapterId)

        // The bean carries the same source and series ids, which pick the bookmark whose last
        // chapter is set.
        db.updateBookmarkLastChapter(BookmarkSeriesBean("boxnovel", "s1", "First Series", lastChapterId = "42"))
        assertEquals("42", db.getBookmarks()[0].lastChapterId)
    }

    @Test
    fun historyKeepsReadAndAddedFlagsAndPosition() {
        // A position for a chapter without history row creates nothing.
        db.setChapterPosition(false, "boxnovel", "s1", "1", 50)
        assertEquals(0, db.getChapterPosition(false, "boxnovel", "s1", "1"))

        // Setting the read flag creates the history row, with the added flag still false.
        db.setHistoryRead("boxnovel", "s1", "1", true)
        var status = db.getChapterStatus("boxnovel", "s1", "1")
        assertTrue(status.read)
        assertFalse(status.added)
        db.setChapterAddedInHistory("boxnovel", "s1", "1", true)
        status = db.getChapterStatus("boxnovel", "s1", "1")
        assertTrue(status.read && status.added)

        // Now that a history row exists, the position is stored.
        db.setChapterPosition(false, "boxnovel", "s1", "1", 50)
        assertEquals(50, db.getChapterPosition(false, "boxnovel", "s1", "1"))
        assertEquals(listOf("1"), db.getHistory().map { it.chapterId })
    }

    @Test
    fun savedChapterKeepsItsOwnPosition() {
        val rowId = db.saveSeries(series)!!
        db.saveChapterText(rowId, chapter("1"), "text")
        db.setChapterPosition(true, "boxnovel", "s1", "1", 7)
        // The saved-chapter position (true) is kept apart from history (false), which has no row
        // here and so reads as zero.
        assertEquals(7, db.getChapterPosition(true, "boxnovel", "s1", "1"))
        assertEquals(0, db.getChapterPosition(false, "boxnovel", "s1", "1"))
    }

    @Test
    fun categoriesAreAddedRenamedDeletedAndSortedByName() {
        val b = db.addCategory("b")
        val a = db.addCategory("a")
        db.addCategory("C")
        // "C" sorts before "a", so names are ordered by character code, not ignoring case.
        assertEquals(listOf("C", "a", "b"), db.getCategories().map { it.name })
        // Update and delete return the number of rows affected, so deleting an id again returns
        // zero.
        assertEquals(1, db.updateCategory(b, "z"))
        assertEquals(1, db.deleteCategory(a))
        assertEquals(listOf("C", "z"), db.getCategories().map { it.name })
        assertEquals(0, db.deleteCategory(a))
    }

    @Test
    fun clearAllEmptiesLibraryBookmarksAndHistoryButKeepsCategories() {
        val rowId = db.saveSeries(series)!!
        db.saveChapterText(rowId, chapter("1"), "text")
        db.addBookmark(series)
        db.setHistoryRead("boxnovel", "s1", "1", true)
        db.addCategory("kept")

        db.clearAll()

        assertTrue(db.getSeries().isEmpty())
        assertNull(db.getChapterData("boxnovel", "s1", "1"))
        assertTrue(db.getBookmarks().isEmpty())
        assertTrue(db.getHistory().isEmpty())
        assertEquals(listOf("kept"), db.getCategories().map { it.name })
    }
}
