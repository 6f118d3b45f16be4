/*
 * Stores saved series, their downloaded chapters, bookmarks, reading history and categories in
 * SQLite, turning cursor rows into bean objects and bean fields back into ContentValues. Every
 * data method runs the same cycle: openDatabase fills the shared db field from the helper, any
 * lookups run, and writes run inside a transaction that is marked successful only after all
 * statements ran. The finally block then ends the transaction and closes db. Exceptions are logged
 * and swallowed, so callers get an empty list, null, false, zero or -1 instead of an error. Series
 * are addressed by server code plus series id, while chapters are keyed by the internal R_SERIES
 * id plus chapter id, so many methods first look up that internal id. Chapter text is stored
 * deflate-compressed, and the companion object holds the DDL for all six tables and their indexes.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.ByteArrayOutputStream
import java.sql.SQLException
import java.util.Date
import java.util.zip.Deflater
import java.util.zip.Inflater
import net.pelnolin.ranobe.bean.BookmarkSeriesBean
import net.pelnolin.ranobe.bean.CategoryData
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.ChapterData
import net.pelnolin.ranobe.bean.HistoryData
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import net.pelnolin.ranobe.bean.StatusData

/**
 * All state lives in the single db field, so one instance serves one open-use-close cycle at a
 * time.
 */
class ReadingDatabase(context: Context) {

    @JvmField
    val databaseHelper = RanobeDbHelper(context)

    @JvmField
    var db: SQLiteDatabase? = null

    /**
     * Read-only view of db for callers; yields null before openDatabase has run.
     */
    val database get() = db

    /**
     * Replaces db with the helper's writable database and returns this so a call can be chained;
     * the annotation declares java.sql.SQLException for Java callers.
     */
    @Throws(SQLException::class)
    fun openDatabase(): ReadingDatabase {
        db = databaseHelper.writableDatabase
        return this
    }

    fun close() {
        // Closes the connection but leaves db set; any later work must go through openDatabase
        // again.
        db?.close()
    }

    fun beginTransaction() {
        // Does nothing while db is null; pairs with endTransaction, which every writing method
        // reaches through its finally block.
        db?.beginTransaction()
    }

    fun markTransactionSuccessful() {
        // Must run before endTransaction, or SQLite rolls back every statement since
        // beginTransaction.
        db?.setTransactionSuccessful()
    }

    /**
     * Every finally block calls this, including after early returns and after failures that happen
     * before beginTransaction; the inTransaction check keeps those calls from ending a transaction
     * that does not exist.
     */
    fun endTransaction() {
        // Only end a transaction that was actually started
        db?.let {
            if (it.inTransaction()) {
                it.endTransaction()
            }
        }
    }

    fun clearAll() {
        try {
            openDatabase()
            db?.run {
                beginTransaction()
                // Chapter rows are deleted before R_SERIES, so rows that reference a series are
                // gone before the series itself, whether or not foreign key enforcement is on.
                // R_CATEGORY and R_BOOKMARK_CATEGORY are not touched.
                delete("R_SERIES_CHAPTER", null, null)
                delete("R_SERIES", null, null)
                delete("R_BOOKMARK", null, null)
                delete("R_HISTORY", null, null)
                markTransactionSuccessful()
            }
        } catch (e: Exception) {
            // On any failure the transaction is never marked successful, so endTransaction in the
            // finally block rolls back all four deletes together.
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            endTransaction()
            close()
        }
    }

    //region Series

    fun getSeries(): List<SeriesBean> {
        val result = mutableListOf<SeriesBean>()
        try {
            openDatabase()
            // Reads every saved series with only the four columns this bean needs; cursor indexes
            // 0 to 3 follow the order of this projection array.
            db?.query("R_SERIES", arrayOf("server_code", "series_id", "series_name", "series_cover"),
                    null, null, null, null, null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            do {
                                result.add(
                                        SeriesBean(cursor.getString(0),
                                                true,
                                                cursor.getString(1),
                                                cursor.getString(2),
                                                cursor.getString(3))
                                )

                            } while (cursor.moveToNext())
                        }
                    }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            close()
        }
        // Empty when nothing is stored or the query failed.
        return result
    }

    /**
     * Two-step read: first the R_SERIES row for the server code and series id, then its chapters
     * by the internal id. Returns null when the series is not stored or any step throws; a stored
     * series with no chapters yields an empty chapter list.
     */
    fun getSeriesChapters(sourceCode: String, seriesId: String): SeriesChaptersBean? {
        var series: SeriesBean? = null
        val chapters: MutableList<ChapterBean> = mutableListOf()
        var seriesDatabaseId: Int? = null
        try {
            openDatabase()
            db?.run {
                query("R_SERIES", arrayOf("id", "series_name", "series_cover", "series_other_names", "series_genres",
                            "series_year", "series_authors", "series_status", "series_summary"),
                        "server_code = ? and series_id = ?", arrayOf(sourceCode, seriesId), null, null, null)
                        .use { cursor ->
                            if (cursor.moveToFirst()) {
                                // The internal autoincrement id, which R_SERIES_CHAPTER stores in
                                // f_series_id.
                                seriesDatabaseId = cursor.getInt(0)
                                series = SeriesBean(sourceCode,
                                        true,
                                        seriesId,
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getString(4),
                                        cursor.getString(5),
                                        cursor.getString(6),
                                        cursor.getString(7),
                                        cursor.getString(8))
                            }
                        }

                // Skipped when no series row matched, which leaves chapters empty.
                seriesDatabaseId?.let { id ->
                    query("R_SERIES_CHAPTER", arrayOf("chapter_id", "chapter_num", "chapter_date", "chapter_read", "chapter_downloaded_date"),
                            "f_series_id = ?", arrayOf(id.toString()),
                            null, null, "chapter_id ASC")
                            .use { cursor ->
                                if (cursor.moveToFirst()) {
                                    do {
                                        // chapter_read is stored as 0 or 1, so greater than zero
                                        // maps to true; chapter_downloaded_date holds epoch
                                        // milliseconds, and its default of 0 becomes Date(0).
                                        chapters.add(ChapterBean(cursor.getString(0),
                                                cursor.getString(1),
                                                cursor.getString(2),
                                                -1L,
                                                cursor.getInt(3) > 0,
                                                false,
                                                Date(cursor.getLong(4))))
                                    } while (cursor.moveToNext())
                                }
                            }
                    // The SQL order by chapter_id ASC compares text, so for example "10" comes
                    // before "9"; the list is then passed to ChapterStore.sortNatural.
                    ChapterStore.sortNatural(chapters)
                }
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
            // The finally block still closes db before this null reaches the caller.
            return null
        } finally {
            close()
        }
        return  series?.let {
            SeriesChaptersBean(it, chapters)
        }
    }

    /**
     * Upsert keyed by server code and series id. Returns the existing internal id on update, or
     * the value of insert on insert, which is -1 when SQLiteDatabase.insert fails. Returns null
     * when an exception hits before any id is known.
     */
    fun saveSeries(series: SeriesBean): Long? {
        var result: Long? = null
        try {
            openDatabase()
            val seriesId = db?.query("R_SERIES", arrayOf("id"),
                    "server_code = ? and series_id = ?",
                    arrayOf(series.source, series.id), null, null, null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            cursor.getLong(0)
                        } else {
                            null
                        }
                    }
            // Set before the write, so an updating call still reports the existing id if a later
            // step throws.
            result = seriesId

            // The lookup above runs outside the transaction; only the write below is wrapped.
            beginTransaction()
            // These columns are written in both branches. The key columns are added only for an
            // insert, because an update finds the row by id and leaves its key as it is.
            val values = ContentValues().apply {
                put("series_name", series.name)
                put("series_cover", series.imageUrl)
                put("series_other_names", series.otherNames)
                put("series_genres", series.genres)
                put("series_year", series.year)
                put("series_authors", series.author)
                put("series_status", series.status)
                put("series_summary", series.summary)
            }

            if (seriesId == null) {
                values.run {
                    put("server_code", series.source)
                    put("series_id", series.id)
                }
                result = db?.insert("R_SERIES", null, values)
            } else {
                // The row count returned by update is not used; result already holds seriesId.
                db?.update("R_SERIES", values, "id = ?", arrayOf(seriesId.toString()))
            }
            markTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            endTransaction()
            close()
        }
        return result
    }

    //endregion

    //region Bookmarks

    fun addBookmark(series: SeriesBean) {
        // Plain insert with no existence check. R_BOOKMARK_UI makes server code plus series id
        // unique, and SQLiteDatabase.insert reports that conflict by returning -1 instead of
        // throwing, so adding a bookmark twice keeps the first row. last_chapter_id starts as
        // null.
        try {
            openDatabase()
            db?.run {
                beginTransaction()
                val values = ContentValues().apply {
                    put("server_code", series.source)
                    put("series_id", series.id)
                    put("series_name", series.name)
                    put("series_cover", series.imageUrl)
                }
                insert("R_BOOKMARK", null, values)
                markTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            endTransaction()
            close()
        }
    }

    fun getBookmarks(): List<BookmarkSeriesBean> {
        val result = mutableListOf<BookmarkSeriesBean>()
        try {
            openDatabase()
            // last_chapter_id stays null until updateBookmarkLastChapter writes it, so the fifth
            // constructor argument can be null.
            db?.query("R_BOOKMARK", arrayOf("server_code", "series_id", "series_name", "series_cover", "last_chapter_id"),
                    null, null, null, null, null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            do {
                                result.add(BookmarkSeriesBean(
                                        cursor.getString(0),
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getString(4)
                                ))

                            } while (cursor.moveToNext())
                        }
                    }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            close()
        }
        return result
    }

    /**
     * Matches on the server code and series id pair rather than the row id; if no bookmark
     * matches, update changes zero rows and nothing is created.
     */
    fun updateBookmarkLastChapter(series: BookmarkSeriesBean) {
        try {
            openDatabase()
            db?.run {
                beginTransaction()
                val values = ContentValues().apply {
                    put("last_chapter_id", series.lastChapterId)
                }
                update("R_BOOKMARK", values, "server_code = ? and series_id = ?",
                        arrayOf(series.source, series.id))
                markTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            endTransaction()
            close()
        }
    }

    //endregion

    //region History

    fun getHistory(): List<HistoryData> {
        val result = mutableListOf<HistoryData>()
        try {
            openDatabase()
            // Returns every history row in no defined order, since the query has no ORDER BY;
            // chapter_read and chapter_added come back as 0 or 1 and are turned into booleans.
            db?.rawQuery("select server_code, series_id, chapter_id, chapter_read, chapter_added, chapter_position from R_HISTORY",
                    null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            do {
                                result.add(HistoryData(
                                        cursor.getString(0),
                                        cursor.getString(1),
                                        cursor.getString(2),
                                        cursor.getInt(3) > 0,
                                        cursor.getInt(4) > 0,
                                        cursor.getInt(5)
                                ))

                            } while (cursor.moveToNext())
                        }
                    }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            close()
        }
        return result
    }

    /**
     * Both flags default to false, so an unknown chapter and a chapter with neither flag set give
     * the same StatusData.
     */
    fun getChapterStatus(sourceCode: String, seriesId: String, chapterId: String): StatusData {
        var read = false
        var added = false
        try {
            openDatabase()
            db?.rawQuery("select chapter_read, chapter_added from R_HISTORY where " +
                    "server_code = ? and series_id = ? and chapter_id = ?",
                    arrayOf(sourceCode, seriesId, chapterId))?.use { cursor ->
                if (cursor.moveToFirst()) {
                    read = cursor.getInt(0 ) > 0
                    added = cursor.getInt(1) > 0
                }
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            close()
        }
        return StatusData(read, added)
    }

    /**
     * isOnLine picks the table. When true, the position comes from the stored chapter row in
     * R_SERIES_CHAPTER, found through the series' internal id; when false, it comes from R_HISTORY
     * by the three text keys. Returns 0 when the series, chapter or history row is missing, which
     * matches the column default.
     */
    fun getChapterPosition(isOnLine: Boolean, sourceCode: String, seriesId: String, chapterId: String): Int {
        var result = 0
        try {
            openDatabase()
            db?.run {
                if (isOnLine) {
                    val seriesDatabaseId = query("R_SERIES", arrayOf("id"), "server_code = ? and series_id = ?",
                            arrayOf(sourceCode, seriesId), null, null, null)
                            ?.use { cursor ->
                                if (cursor.moveToFirst()) {
                                    cursor.getLong(0)
                                } else {
                                    null
                                }
                            }
                    // With no series row no chapter can match, so the second query is skipped.
                    seriesDatabaseId?.let { id ->
                        query("R_SERIES_CHAPTER", arrayOf("chapter_position"),
                                "f_series_id = ? and chapter_id = ?",
                                arrayOf(id.toString(), chapterId),
                                null, null, null, null
                        )?.use { cursorTwo ->
                            if (cursorTwo.moveToFirst()) {
                                result = cursorTwo.getInt(0)
                            }
                        }
                    }
                } else {
                    query("R_HISTORY", arrayOf("chapter_position"), "server_code = ? and series_id = ? and chapter_id = ?",
                            arrayOf(sourceCode, seriesId, chapterId), null, null, null, null)
                            ?.use { cursor ->
                                if (cursor.moveToFirst()) {
                                    result = cursor.getInt(0)
                                }
                            }
                }
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            close()
        }
        return result
    }

    /**
     * Mirror of getChapterPosition, choosing the table by isOnLine the same way. It only updates
     * existing rows and never inserts, so a position for a chapter without a row is dropped.
     */
    fun setChapterPosition(isOnLine: Boolean, sourceCode: String, seriesId: String, chapterId: String, position: Int) {
        try {
            openDatabase()
            db?.run {
                var seriesDatabaseId: Long? = null
                if (isOnLine) {
                    // The lookup runs before beginTransaction, so the transaction covers only the
                    // write.
                    seriesDatabaseId = query("R_SERIES", arrayOf("id"), "server_code = ? and series_id = ?",
                            arrayOf(sourceCode, seriesId), null, null, null)
                            ?.use { cursor ->
                                if (cursor.moveToFirst()) {
                                    cursor.getLong(0)
                                } else {
                                    null
                                }
                            }
                }
                beginTransaction()
                val values = ContentValues().apply {
                    put("chapter_position", position)
                }
                if (isOnLine) {
                    // When there is no series row, the transaction is still marked successful with
                    // nothing changed.
                    if (seriesDatabaseId != null) {
                        update("R_SERIES_CHAPTER", values, "f_series_id = ? and chapter_id = ?",
                                arrayOf(seriesDatabaseId.toString(), chapterId))
                    }
                } else {
                    update("R_HISTORY", values, "server_code = ? and series_id = ? and chapter_id = ?",
                            arrayOf(sourceCode, seriesId, chapterId))
                }
                markTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            endTransaction()
            close()
        }
    }

    /**
     * Insert-or-update of the read flag for one chapter in R_HISTORY. The existence check is
     * needed because R_HISTORY_UI allows only one row per server code, series id and chapter id. A
     * new row starts with chapter_added false and chapter_position at its default of 0.
     */
    fun setHistoryRead(sourceCode: String, seriesId: String, chapterId: String, read: Boolean) {
        try {
            openDatabase()
            db?.run {
                // moveToFirst is true exactly when a row matched, and that result is used directly
                // as the existence flag; use closes the cursor before the write.
                val isExists = rawQuery("select id from R_HISTORY where " +
                        "server_code = ? and series_id = ? and chapter_id = ?",
                        arrayOf(sourceCode, seriesId, chapterId)).use { cursor ->
                    cursor.moveToFirst()
                }

                beginTransaction()
                if (isExists) {
                    val values = ContentValues().apply {
                        // ContentValues keeps the Boolean and SQLite stores it as 1 or 0, which
                        // getHistory and getChapterStatus test with greater than zero.
                        put("chapter_read", read)
                    }
                    update("R_HISTORY", values, "server_code = ? and series_id = ? and chapter_id = ?",
                            arrayOf(sourceCode, seriesId, chapterId))
                } else {
                    val values = ContentValues().apply {
                        put("server_code", sourceCode)
                        put("series_id", seriesId)
                        put("chapter_id", chapterId)
                        put("chapter_read", read)
                        put("chapter_added", false)
                    }
                    insert("R_HISTORY", null, values)
                }
                markTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            endTransaction()
            close()
        }
    }

    /**
     * Same insert-or-update pattern as setHistoryRead, applied to chapter_added; a newly created
     * row starts with chapter_read false. Calling both methods for one chapter ends with a single
     * row holding both flags.
     */
    fun setChapterAddedInHistory(sourceCode: String, seriesId: String, chapterId: String, addInHistory: Boolean) {
        try {
            openDatabase()
            db?.run {
                val isExists = rawQuery("select id from R_HISTORY where " +
                        "server_code = ? and series_id = ? and chapter_id = ?",
                        arrayOf(sourceCode, seriesId, chapterId)).use { cursor ->
                    cursor.moveToFirst()
                }


                beginTransaction()
                if (isExists) {
                    val values = ContentValues().apply {
                        put("chapter_added", addInHistory)
                    }
                    update("R_HISTORY", values, "server_code = ? and series_id = ? and chapter_id = ?",
                            arrayOf(sourceCode, seriesId, chapterId))
                } else {
                    val values = ContentValues().apply {
                        put("server_code", sourceCode)
                        put("series_id", seriesId)
                        put("chapter_id", chapterId)
                        put("chapter_read", false)
                        put("chapter_added", addInHistory)
                    }
                    insert("R_HISTORY", null, values)
                }
                markTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            endTransaction()
            close()
        }
    }

    //endregion

    //region Chapters

    fun setChapterRead(sourceCode: String, seriesId: String, chapterId: String, read: Boolean) {
        // Sets the read flag on a stored chapter row only. Unlike setHistoryRead it never creates
        // a row, so a chapter not yet saved through saveChapterPath or saveChapterText keeps no
        // read state here.
        try {
            openDatabase()
            val seriesDatabaseId =
                    db?.query("R_SERIES", arrayOf("id"), "server_code = ? and series_id = ?",
                        arrayOf(sourceCode, seriesId), null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            cursor.getLong(0)
                        } else {
                            null
                        }
                    }
            // The early return still runs the finally block; no transaction has started yet, so
            // endTransaction's inTransaction check skips it before close.
            if (db == null || seriesDatabaseId == null) {
                return
            }
            beginTransaction()
            val values = ContentValues().apply {
                put("chapter_read", read)
            }
            db?.update("R_SERIES_CHAPTER", values, "f_series_id = ? and chapter_id = ?",
                    arrayOf(seriesDatabaseId.toString(), chapterId))
            markTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            endTransaction()
            close()
        }
    }

    /**
     * Stores a chapter as a file path rather than text, upserting by f_series_id and chapter id.
     * seriesId here is the internal R_SERIES id, such as the value saveSeries returns, not the
     * source's series id string.
     */
    fun saveChapterPath(seriesId : Long, chapter: ChapterBean, path: String, type: String) {
        try {
            openDatabase()
            val chapterId =
                    db?.query("R_SERIES_CHAPTER", arrayOf("id"), "f_series_id = ? and chapter_id = ?",
                        arrayOf(seriesId.toString(), chapter.id), null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            cursor.getLong(0)
                        } else {
                            null
                        }
                    }
            beginTransaction()
            val values = ContentValues().apply {
                put("chapter_num", chapter.chapter)
                put("chapter_date", chapter.date)
                // getChapterData prefers a non-null text blob over the path, so clearing
                // chapter_text keeps an earlier saved text from hiding the new path.
                putNull("chapter_text")
                put("chapter_path", path)
                put("chapter_type", type)
                // Epoch milliseconds; getSeriesChapters turns this back into a Date.
                put("chapter_downloaded_date", System.currentTimeMillis())
            }
            if (chapterId == null) {
                values.run {
                    // Key columns are set only on insert, as in saveSeries.
                    put("f_series_id", seriesId)
                    put("chapter_id", chapter.id)
                }
                db?.insert("R_SERIES_CHAPTER", null, values)
            } else {
                db?.update("R_SERIES_CHAPTER", values, "id = ?", arrayOf(chapterId.toString()))
            }
            markTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            endTransaction()
            close()
        }
    }

    /**
     * Stores the chapter body in the database, deflated at best compression, with chapter_type
     * fixed to text/html. seriesId is the internal R_SERIES id, and the upsert follows the same
     * lookup-then-write pattern as saveChapterPath.
     */
    fun saveChapterText(seriesId : Long, chapter: ChapterBean, text: String) {
        try {
            openDatabase()
            val chapterId =
                    db?.query("R_SERIES_CHAPTER", arrayOf("id"), "f_series_id = ? and chapter_id = ?",
                        arrayOf(seriesId.toString(), chapter.id), null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            cursor.getLong(0)
                        } else {
                            null
                        }
                    }
            beginTransaction()

            val outPutStream = ByteArrayOutputStream()
            val compresser = Deflater(Deflater.BEST_COMPRESSION)
            val buf1 = ByteArray(1000)
            // Kotlin's toByteArray encodes as UTF-8, the same charset getChapterData decodes with.
            compresser.setInput(text.toByteArray())
            compresser.finish()
            // After finish, deflate keeps filling the 1000-byte buffer until finished is true; for
            // example, 2500 compressed bytes take three calls returning 1000, 1000 and 500, and
            // each part is appended to the stream.
            while (!compresser.finished()) {
                val byteCount = compresser.deflate(buf1)
                if (byteCount > 0) {
                    outPutStream.write(buf1, 0, byteCount)
                }
            }
            // Releases the native memory held by the Deflater; the output is already in
            // outPutStream.
            compresser.end()
            val values = ContentValues().apply {
                put("chapter_num", chapter.chapter)
                put("chapter_date", chapter.date)
                put("chapter_text", outPutStream.toByteArray())
                // Clears any earlier path so that getChapterData, which checks text first, returns
                // this body.
                putNull("chapter_path")
                put("chapter_type", "text/html")
                put("chapter_downloaded_date", System.currentTimeMillis())
            }
            if (chapterId == null) {
                values.run {
                    put("f_series_id", seriesId)
                    put("chapter_id", chapter.id)
                }
                db?.insert("R_SERIES_CHAPTER", null, values)
            } else {
                db?.update("R_SERIES_CHAPTER", values, "id = ?", arrayOf(chapterId.toString()))
            }
            markTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            endTransaction()
            close()
        }
    }

    /**
     * Resolves the internal series id, then reads the chapter row. Returns the text when the blob
     * is present, otherwise the path, otherwise null. Null also comes back when the series or
     * chapter row is missing or anything throws.
     */
    fun getChapterData(sourceCode: String, seriesId: String, chapterId: String): ChapterData? {
        var chapter: ChapterData? = null
        try {
            openDatabase()
            // The elvis return exits early when the series is not stored, and the finally block
            // still closes db.
            val id = db?.query("R_SERIES",
                    arrayOf("id"), "server_code = ? and series_id = ?",
                    arrayOf(sourceCode, seriesId), null, null, null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            cursor.getInt(0)
                        } else {
                            null
                        }
                    } ?: return null

            db?.query("R_SERIES_CHAPTER", arrayOf("chapter_text", "chapter_path", "chapter_type"),
                    "f_series_id = ? and chapter_id = ?", arrayOf(id.toString(), chapterId),
                    null, null, null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            // Text wins when both columns are set, which is why each save method
                            // nulls the other column.
                            chapter = if (!cursor.isNull(0)) {
                                val data = cursor.getBlob(0)
                                val type = cursor.getString(2)
                                val decompresser = Inflater()
                                // Inflates 100 bytes per call into a stream pre-sized to 1000; a
                                // 2500-byte chapter takes 25 calls before finished turns true.
                                val buf1 = ByteArray(100)
                                val outPutStream = ByteArrayOutputStream(1000)
                                decompresser.setInput(data)
                                while (!decompresser.finished()) {
                                    val byteCount = decompresser.inflate(buf1)
                                    if (byteCount > 0) {
                                        outPutStream.write(buf1, 0, byteCount)
                                    }
                                }
                                // Releases the Inflater's native memory once the whole stream has
                                // been read.
                                decompresser.end()
                                // Kotlin's String(ByteArray) decodes as UTF-8, matching the
                                // encoding used in saveChapterText.
                                val decompressedData = String(outPutStream.toByteArray())
                                ChapterData(decompressedData, null, type)
                            } else if (!cursor.isNull(1)) {
                                val path = cursor.getString(1)
                                val type = cursor.getString(2)
                                ChapterData(null, path, type)
                            } else {
                                null
                            }
                        }
                    }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            close()
        }
        return chapter
    }

    //endregion

    //region Categories

    fun addCategory(name: String): Long {
        // Inserts one category and returns its row id, or -1 when the insert fails or throws.
        // Duplicate names are accepted, since R_CATEGORY has no unique index.
        val values = ContentValues().apply {
            put("category_name", name)
        }
        var id: Long = -1
        try {
            openDatabase()
            db?.run {
                beginTransaction()
                id = insert("R_CATEGORY", null, values)
                markTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
            // The finally block still runs before -1 is returned, ending the transaction without
            // success.
            return -1
        } finally {
            endTransaction()
            close()
        }
        return id
    }

    /**
     * Renames by row id and returns the number of rows changed: 0 for an unknown id, -1 on an
     * exception.
     */
    fun updateCategory(id: Long, name: String): Int {
        val values = ContentValues().apply {
            put("category_name", name)
        }
        var result = -1
        try {
            openDatabase()
            db?.run {
                beginTransaction()
                result = update("R_CATEGORY", values, "id = ?", arrayOf(id.toString()))
                markTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
            return -1
        } finally {
            endTransaction()
            close()
        }
        return result
    }

    /**
     * Returns the number of rows removed: 0 for an unknown id, -1 on an exception.
     * R_BOOKMARK_CATEGORY rows that reference the category go with it through the cascade only
     * when SQLite foreign key enforcement is on for the connection.
     */
    fun deleteCategory(id: Long): Int {
        var result = -1
        try {
            openDatabase()
            db?.run {
                beginTransaction()
                result = delete("R_CATEGORY", "id = ?", arrayOf(id.toString()))
                markTransactionSuccessful()
            }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
            return -1
        } finally {
            endTransaction()
            close()
        }
        return result
    }

    fun getCategories(): List<CategoryData> {
        val result = mutableListOf<CategoryData>()
        try {
            openDatabase()
            // Sorted by name in SQL with SQLite's default binary collation, so uppercase names
            // come before lowercase ones, for example "B" before "a".
            db?.rawQuery("select id, category_name from R_CATEGORY order by category_name", null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            do {
                                result.add(
                                        CategoryData(cursor.getLong(0), cursor.getString(1))
                                )
                            } while (cursor.moveToNext())
                        }
                    }
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            close()
        }
        return result
    }

    //endregion

    //region Helpers

    companion object {
        /**
         * The pair server_code and series_id is the external key, made unique by
         * CREATE_SERIES_INDEX; id is the internal key that chapter rows reference.
         */
        const val CREATE_SERIES_TABLE = "CREATE TABLE R_SERIES (\n" +
                "            id integer primary key autoincrement,\n" +
                "            server_code text not null,\n" +
                "            series_id text not null,\n" +
                "            series_name text not null,\n" +
                "            series_cover text null,\n" +
                "            series_other_names text null,\n" +
                "            series_genres text null,\n" +
                "            series_year text null,\n" +
                "            series_authors text null,\n" +
                "            series_status text null,\n" +
                "            series_summary text null )"

        const val CREATE_SERIES_INDEX = "CREATE UNIQUE INDEX R_SERIES_UI on R_SERIES (server_code, series_id)"

        /**
         * One row per stored chapter of a series. chapter_text holds the deflated body and
         * chapter_path a path instead; chapter_type is not null, so every save must supply it.
         */
        const val CREATE_SERIES_CHAPTER_TABLE = "CREATE TABLE R_SERIES_CHAPTER (\n" +
                "            id integer primary key autoincrement,\n" +
                "            f_series_id integer not null,\n" +
                "            chapter_id text not null,\n" +
                "            chapter_num text not null,\n" +
                "            chapter_date text not null,\n" +
                "            chapter_text blob null,\n" +
                "            chapter_path text null,\n" +
                "            chapter_type text not null,\n" +
                "            chapter_read integer not null default 0,\n" +
                "            chapter_position integer not null default 0,\n" +
                "            chapter_downloaded_date integer not null default 0,\n" +
                "            foreign key(f_series_id) references R_SERIES(id) ON DELETE CASCADE)"

        /**
         * Not unique; it serves the lookups that filter on f_series_id. One row per series and
         * chapter id is kept by the save methods, which look the row up before choosing insert or
         * update.
         */
        const val CREATE_SERIES_CHAPTER_INDEX = "CREATE INDEX R_SERIES_CHAPTER_I on R_SERIES_CHAPTER (f_series_id)"

        const val CREATE_BOOKMARK_TABLE = "CREATE TABLE R_BOOKMARK (\n" +
                "            id integer primary key autoincrement,\n" +
                "            server_code text not null,\n" +
                "            series_id text not null,\n" +
                "            series_name text not null,\n" +
                "            series_cover text null,\n" +
                "            last_chapter_id text null)"

        const val CREATE_BOOKMARK_INDEX = "CREATE UNIQUE INDEX R_BOOKMARK_UI on R_BOOKMARK (server_code, series_id)"

        /**
         * Keyed by the three text keys rather than the R_SERIES id, so history can hold chapters
         * of series never saved to R_SERIES.
         */
        const val CREATE_HISTORY_TABLE = "CREATE TABLE R_HISTORY (\n" +
                "            id integer primary key autoincrement,\n" +
                "            server_code text not null,\n" +
                "            series_id text not null,\n" +
                "            chapter_id text not null,\n" +
                "            chapter_read integer not null default 0,\n" +
                "            chapter_added integer not null default 0,\n" +
                "            chapter_position integer not null default 0)"

        const val CREATE_HISTORY_INDEX = "CREATE UNIQUE INDEX R_HISTORY_UI on R_HISTORY (server_code, series_id, chapter_id)"

        const val CREATE_CATEGORY_TABLE = "CREATE TABLE R_CATEGORY (\n" +
                "            id integer primary key autoincrement,\n" +
                "            category_name text not null)"

        /**
         * Join table linking categories to bookmarks by their internal ids; both references
         * cascade on delete.
         */
        const val CREATE_BOOKMARK_CATEGORY_TABLE = "CREATE TABLE R_BOOKMARK_CATEGORY (\n" +
                "            id integer primary key autoincrement,\n" +
                "            f_category_id  integer not null,\n" +
                "            f_bookmark_id integer not null,\n" +
                "            foreign key(f_category_id) references R_CATEGORY(id) ON DELETE CASCADE,\n" +
                "            foreign key(f_bookmark_id) references R_BOOKMARK(id) ON DELETE CASCADE)"

        /**
         * Ordered so that each table comes before any index on it, and R_SERIES comes before
         * R_SERIES_CHAPTER, which references it; the two category tables come last.
         */
        @JvmField
        val CREATE_STATEMENTS = listOf(
                CREATE_SERIES_TABLE,
                CREATE_SERIES_CHAPTER_TABLE,
                CREATE_BOOKMARK_TABLE,
                CREATE_HISTORY_TABLE,
                CREATE_SERIES_INDEX,
                CREATE_SERIES_CHAPTER_INDEX,
                CREATE_BOOKMARK_INDEX,
                CREATE_HISTORY_INDEX,
                CREATE_CATEGORY_TABLE,
                CREATE_BOOKMARK_CATEGORY_TABLE

        )
    }

    //endregion
}
