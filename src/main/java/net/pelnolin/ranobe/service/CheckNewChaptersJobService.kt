/*
 * Runs as a scheduled job that, when the check-updates preference is on, fetches each bookmarked
 * series page, finds its latest chapter and posts a notification when that chapter differs from
 * the one stored for the bookmark. onStartJob hands the work to a new thread running
 * checkNewChapters, which loops over the bookmarks from ReadingDatabase and calls checkBookmark
 * for each. checkBookmark stores the new last chapter id and adds a source/id/unread-count entry
 * to a set, which checkNewChapters writes back to the SETTING_BOOKMARKS_UPDATES preference before
 * calling jobFinished.
 */
package net.pelnolin.ranobe.service

import android.annotation.TargetApi
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import java.io.IOException
import java.util.HashSet
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.BookmarkSeriesBean
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesBean
import okhttp3.Request
import okhttp3.Response
import org.jsoup.Jsoup
import unnamed.ChapterStore
import unnamed.HttpClientHolder
import unnamed.ReadingDatabase
import unnamed.SiteRegistry

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CheckNewChaptersJobService : JobService() {
    /**
     * Keeps the blocking network calls in checkBookmark off the main thread, where onStartJob is
     * invoked.
     */
    private class CheckChaptersTask(private val service: CheckNewChaptersJobService, private val params: JobParameters?) : Runnable {
        /**
         * Starts executing the active part of the class' code. This method is
         * called when a thread is started that has been created with a class which
         * implements `Runnable`.
         */
        override fun run() {
            checkNewChapters(this.service, this.params)
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        if (prefs.getBoolean("setting_check_updates", false)) {
            val checkChaptersTask = CheckChaptersTask(this, params)
            Thread(checkChaptersTask).start()
            // True tells the scheduler the work goes on in that thread, which calls jobFinished.
            return true
        }

        // Nothing was started, so the job is over.
        return false
    }

    /**
     * Returning false asks the scheduler not to reschedule a job stopped early; the worker thread
     * is not interrupted here.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    companion object {

        @JvmStatic
        fun checkNewChapters(service: CheckNewChaptersJobService, params: JobParameters?) {
            val db = ReadingDatabase(service)
            val bookmarks = db.getBookmarks()
            val prefs = PreferenceManager.getDefaultSharedPreferences(service)
            // Ids start at 100 and go up by one per posted notification, so each update in a run
            // gets its own notification; the next run starts at 100 again and replaces them.
            var notificationId = 100
            // Entries already stored are kept; this run only adds to them.
            var updates: MutableSet<String> = HashSet(prefs.getStringSet("SETTING_BOOKMARKS_UPDATES", HashSet())!!)
            // The channel the update notifications are posted on (from API 26 a notification
            // without a channel is dropped); creating it again changes nothing.
            NotificationManagerCompat.from(service).createNotificationChannel(
                    NotificationChannelCompat.Builder("NOTIFICATION_CHANNEL_UPDATES_ID", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                            .setName("Series updates")
                            .build())

            // An exception for one bookmark is logged, and the loop goes on with the next.
            for (bookmark in bookmarks) {
                try {
                    // A notification id is only used up when a notification is posted
                    checkBookmark(service, bookmark, db, updates) { notificationId++ }
                } catch (e: Exception) {
                    Log.e("Rabone", "$e.message", e)
                }
            }
            // The set returned by getStringSet must not be modified and written back as is, so
            // the one changed above is a copy made when it was read.
            updates = HashSet(updates)
            prefs.edit().putStringSet("SETTING_BOOKMARKS_UPDATES", updates).commit()
            service.jobFinished(params, false)
        }

        /**
         * Returns early when the source has no site, the series URL does not resolve, no response
         * arrives or no last chapter is parsed.
         */
        @Throws(Exception::class)
        private fun checkBookmark(service: Context, bookmark: BookmarkSeriesBean, db: ReadingDatabase, updates: MutableSet<String>, nextNotificationId: () -> Int) {
            val site = SiteRegistry.getOrCreate(bookmark.source)
            val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (site != null) {
                var lastChapter: ChapterBean?
                var response: Response? = null
                val seriesUrl = ChapterStore.resolve(site.seriesUrl(bookmark.id)) ?: return
                var i = 0
                // Up to three attempts. An IOException counts as a failed attempt, and a null
                // client gives no response at all. Any response ends the loop, whatever its HTTP
                // status.
                while (i < 3 && response == null) {
                    response = try {
                        HttpClientHolder.client?.newCall(
                                Request.Builder()
                                        .url(seriesUrl)
                                        .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                                        .get().build()
                        )?.execute()
                    } catch (e: IOException) {
                        null
                    }
                    i++
                }
                if (response == null) {
                    return
                }

                // The body is read whole, parsed against the series URL so relative links resolve,
                // then closed.
                val src = response.body()?.string()
                val doc = Jsoup.parse(src, seriesUrl)
                response.body()?.close()
                val series = SeriesBean(bookmark.source, true, bookmark.id, bookmark.name, bookmark.imageUrl)
                lastChapter = site.parseChapter(series, doc)
                val results = site.getSeriesChapters(series, doc)!!

                val bookmarkSource = bookmark.source
                val bookmarkId = bookmark.id
                // Each chapter's read and added flags come from the database for this bookmark.
                for (c in results.chapters!!) {
                    val status = db.getChapterStatus(bookmarkSource, bookmarkId, c.id)
                    c.flagRead = status.read
                    c.flagAdded = status.added
                }

                // Unread count: for 10 parsed chapters of which 7 are marked read, count is 3 and
                // the entry stored below is source/id/3.
                var count = 0
                for (c in results.chapters!!) {
                    if (!c.flagRead) {
                        count++
                    }
                }

                if (lastChapter == null) {
                    return
                } else if (bookmark.lastChapterId == null) {
                    bookmark.lastChapterId = lastChapter.id
                    db.updateBookmarkLastChapter(bookmark)
                    return
                }

                // Any different id counts as an update, not only a later one; the new id is saved
                // first, so the next run compares against it.
                if (bookmark.lastChapterId != lastChapter.id) {
                    bookmark.lastChapterId = lastChapter.id
                    db.updateBookmarkLastChapter(bookmark)

                    val builder = NotificationCompat.Builder(service, "NOTIFICATION_CHANNEL_UPDATES_ID")
                    builder.setContentTitle(service.getText(R.string.app_name))
                    builder.setSmallIcon(R.drawable.ic_notification)
                    builder.setContentText(bookmark.name + " has updates")

                    notificationManager.notify(nextNotificationId(), builder.build())
                    // The set drops an identical entry, but the same bookmark with another unread
                    // count adds a second entry.
                    updates.add(bookmark.source + "/" + bookmark.id + "/" + count)
                }
            }
        }
    }
}
