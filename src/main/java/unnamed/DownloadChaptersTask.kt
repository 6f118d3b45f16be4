/*
 * Downloads chapters in the background while a dialog that the user cannot dismiss shows progress.
 * onPreExecute builds the dialog, and doInBackground walks the list and publishes a ProgressInfo
 * for each entry. onProgressUpdate fills in the dialog, and onPostExecute closes it, reports a
 * shortfall and runs the callback. For each entry the series page is fetched and saved once per
 * URL to get its database id. Then the chapter page is fetched and either its text is saved or a
 * linked file is downloaded into app storage, and the result is the number of chapters saved.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.FileData
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import org.jsoup.Jsoup
import unnamed.HttpClient.HttpClientBuilder
import java.io.File
import java.io.IOException
import java.net.URL
import okhttp3.Response
import java.util.concurrent.TimeUnit

class DownloadChaptersTask (
    act: MainActivity,
    private val chapters: List<SeriesChaptersBean>,
    private val callback: () -> Unit
)
    : ActivityTask<Unit?, DownloadChaptersTask.ProgressInfo?, Any>(act)
{
    /**
     * Set in onPreExecute and read by the later callbacks; onProgressUpdate uses dialog to ignore
     * updates once it is gone.
     */
    private var dialogView: View? = null
    private var dialog: Dialog? = null

    override fun onPreExecute(act: MainActivity)
    {
        dialogView = act.layoutInflater.inflate(R.layout.dialog_download_chapters, null, false)
        val builder = AlertDialog.Builder(act)
        builder.setView(dialogView)
        builder.setCancelable(false)
        dialog = builder.show()

        // The bar's maximum is the entry count, so each published index can be used directly as
        // progress.
        dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)?.max = chapters.size
        dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)?.progress = 0
    }

    override fun onPostExecute(act: MainActivity, result: Any?)
    {
        // The result is the saved-chapter count from doInBackground, which returns an Int on each
        // of its paths.
        val n = result as Int

        if(dialog?.isShowing == true)
            dialog?.dismiss()

        // Any skipped or failed entry brings up one message; for example, 4 of 5 saved shows it.
        if(n < chapters.size)
        {
            ChapterStore.showMessage(
                act,
                R.string.label_error_loading_chapters, arrayOf())
        }

       callback()
    }

    override fun onProgressUpdate(vararg values: ProgressInfo?)
    {
        if(dialog == null || dialog?.isShowing == false)
            return

        dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBarIndeterminate)?.visibility = View.GONE
        dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)?.visibility = View.VISIBLE

        dialogView?.findViewById<TextView>(R.id.currentChapterTextView)?.text = values[0]!!.name
        // Integer percent of the entry index: index 3 of 8 gives 300 / 8 = 37, shown as "37 %".
        dialogView?.findViewById<TextView>(R.id.progressionTextView)?.text =  (values[0]!!.progress * 100 / chapters.size).toString() + " %"
        dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)?.progress = values[0]!!.progress
    }

    /**
     * Cancelling only closes the dialog; the callback is not run.
     */
    override fun onCancelled(result: Any?)
    {
        if(dialog?.isShowing == true)
            dialog?.dismiss()
    }


    override fun doInBackground(vararg params: Unit?): Any?
    {
        // Returns 0 without doing any work if the activity is gone or finishing.
        val act = activityRef?.get() ?: return 0
        var count = 0

        if(act.isFinishing)
            return count

        val hu = ReadingDatabase(act)

        // series URL -> id of the series stored in the database
        val map = mutableMapOf<String, Long>()

        try
        {
            for((i, sch) in chapters.withIndex())
            {
                val series = sch.series
                // Only the first chapter of each entry is handled; the secondary constructor
                // builds entries that hold one chapter each.
                val chapter = sch.chapters[0]
                val parser = SiteRegistry.getOrCreate(series.source)

                // Progress is published before any skip, so skipped entries still advance the bar.
                publishProgress(ProgressInfo("${series.name} ${chapter.chapter}", i))

                if(parser == null)
                    continue

                val seriesUrl = ChapterStore.resolve(parser.seriesUrl(series.id)) ?: continue
                val seriesId: Long?

                if(map.containsKey(seriesUrl))
                {
                    seriesId = map[seriesUrl]
                }
                else
                {
                    // The series page is parsed and saved so that saveSeries yields the database
                    // id; any exception is logged and the chapter is skipped.
                    val response = fetchResponse(seriesUrl)
                    seriesId = if(response != null) {
                        try
                        {
                            val doc = Jsoup.parse(response.body().string(), seriesUrl)
                            response.body().close()
                            val parsedSeries = parser.getSeriesChapters(series, doc)

                            hu.saveSeries(parsedSeries!!.series)
                        }
                        catch(err: Exception)
                        {
                            Log.e("Rabone", err.message.toString(), err)
                            null
                        }
                    } else
                        null
                }

                if(seriesId == null)
                    continue

                // Only successful ids are cached, so a later chapter of a series whose page failed
                // fetches that page again.
                map[seriesUrl] = seriesId
                val chapterUrl = ChapterStore.resolve(parser.buildChapterUrl(series, chapter))

                if(chapterUrl == null)
                    continue

                val response = fetchResponse(chapterUrl)

                if(response != null)
                {
                    try
                    {
                        val doc = Jsoup.parse(response.body().string(), chapterUrl)
                        response.body().close()
                        val text = parser.parseChapterText(doc)

                        // When no text is parsed, the chapter is stored as a file downloaded from
                        // the link findFileUrl returns, if it returns one.
                        if(text != null)
                        {
                            chapter.let {
                                it.flagAdded = true
                            }
                            // The text is saved and the history entry marked added before the
                            // count grows.
                            hu.saveChapterText(seriesId, chapter, text)
                            hu.setChapterAddedInHistory(series.source, series.id, chapter.id, true)
                            count ++
                        }
                        else
                        {
                            val fileUrl = parser.findFileUrl(doc) ?: continue
                            downloadFile(act, fileUrl)?.let {
                                chapter.let {ch ->
                                    ch.flagAdded = true
                                }
                                // The path and contentType of the downloaded FileData are required
                                // to be non-null here.
                                hu.saveChapterPath(seriesId, chapter, it.path!!, it.contentType!!)
                                hu.setChapterAddedInHistory(series.source, series.id, chapter.id, true)
                                count ++
                            }
                        }
                    }
                    catch(_: IOException)
                    {

                    }
                }
            }
        }
        catch(err: Exception)
        {
            // An exception not caught inside the loop ends the whole run, which returns the
            // chapters saved so far.
            AppUtils.logError(err, "Rabone", err)
        }

        return count
    }

    // Up to three attempts; an I/O error or a missing client counts as a failed attempt.
    private fun fetchResponse(url: String): Response? {
        var response: Response? = null
        var n = 0

        // The loop stops at the first response of any status; the fetch returns null after three
        // failed tries.
        while (n < 3 && response == null) {
            try {
                val client = HttpClientHolder.client

                if (client != null) {
                    val request = HttpRequest.Builder().url(url)
                        .addHeader("User-Agent",
                            "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                        .get().build()

                    response = client.newCall(request).execute()
                }
            } catch (ignored: IOException) {
            }
            n++
        }

        return response
    }

    fun downloadFile(context: Context, url: URL): FileData?
    {
        // Each download gets its own client with a 20 s connect timeout and a 60 s read timeout.
        val client = HttpClient(HttpClientBuilder()
            .connectTimeout(20000, TimeUnit.MILLISECONDS)
            .readTimeout(60000, TimeUnit.MILLISECONDS))

        val request = HttpRequest.Builder().url(url).get().build()
        val response = client.newCall(request).execute()
        var ext = ""

        if(response.code() == 200)
        {
            val mimeType = response.body().contentType().toString()

            // Only the first external files directory named library is used; if there is none, the
            // response is closed and null is returned.
            val dirs = ContextCompat.getExternalFilesDirs(context, "library")
            val destinationFile: File
            if(dirs.isNotEmpty() && dirs[0] != null)
            {
                // Only PDF gets an extension; other types are saved with none, under a name made
                // from the current time in milliseconds.
                if(mimeType.startsWith("application/pdf", true))
                    ext = ".pdf"

                destinationFile = File(dirs[0] as File, System.currentTimeMillis().toString() + ext)
            }
            else
            {
                response.close()
                return null
            }

            // use closes the body after the copy, which runs with a 100 KiB buffer.
            response.body().use { body ->
                try
                {
                    val inputStream = body.byteStream().buffered()
                    destinationFile.outputStream().buffered().use { outputStream ->
                        inputStream.copyTo(outputStream, 100 * 1024)
                    }

                    return FileData(destinationFile.absolutePath, mimeType)
                }
                catch(err: Exception)
                {
                    // A failed copy is logged and falls through to close the response and return
                    // null.
                    Log.e("Rabone", err.message.toString(), err)
                }
            }
        }

        // Any status other than 200 is released unread.
        response.close()
        return null
    }

    /**
     * name labels the current entry, and progress is its zero-based index in the list.
     */
    class ProgressInfo(val name: String, val progress: Int)

    /** The chosen chapters of one series, each downloaded on its own. */
    constructor(act: MainActivity, series: SeriesBean, chapters: List<ChapterBean>, callback: () -> Unit) :
            this(act, chapters.map { SeriesChaptersBean(series, mutableListOf(it)) }, callback)
}
