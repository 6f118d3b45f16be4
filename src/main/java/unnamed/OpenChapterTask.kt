/*
 * Opens one chapter of a series in the background while a progress dialog the user cannot dismiss
 * is shown. onPreExecute builds the dialog. doInBackground produces the content, either from the
 * local reading database for offline series or by fetching and parsing the chapter page, with a
 * file download as fallback. onPostExecute closes the dialog and picks a viewer from the result's
 * runtime type. The dialog and position fields are shared state: position is written in the
 * background and read afterwards, and downloadFile needs the dialog's context, so it depends on
 * onPreExecute having run first.
 */
package unnamed

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.appcompat.app.AlertDialog

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import okhttp3.Response
import java.util.concurrent.TimeUnit

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterData
import net.pelnolin.ranobe.bean.FileData
import net.pelnolin.ranobe.bean.SeriesChaptersBean

/**
 * chapterIndex must be a valid index into seriesChapters.chapters, since doInBackground reads it
 * before entering any try block.
 */
class OpenChapterTask(context: MainActivity, val seriesChapters: SeriesChaptersBean, val chapterIndex: Int) : ActivityTask<Unit, Int?, Any>(context) {
    /**
     * Saved reading position, set in doInBackground from the database and handed to the reading
     * fragment as text_position; it stays 0 when no database lookup happens.
     */
    var position: Int = 0
    /**
     * Both fields are set in onPreExecute and are null until then.
     */
    var dialog: Dialog? = null
    var dialogView: View? = null

    override fun onCancelled(dialog: Any?) {
        // The parameter shadows the field, so this.dialog is needed to reach the progress dialog.
        this.dialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onPreExecute(context: MainActivity) {
        dialogView = context.layoutInflater.inflate(R.layout.dialog_download_chapters, null, false)
        val builder = AlertDialog.Builder(context)
        builder.setView(dialogView)
        // Because the user cannot cancel the dialog, only onCancelled or onPostExecute close it.
        builder.setCancelable(false)
        dialog = builder.show()
        // A max of 100 lets the percentages published by downloadFile be used directly as
        // progress.
        dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBar)?.max = 100
        dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBar)?.progress = 0
    }

    override fun onProgressUpdate(vararg values: Int?) {
        if (dialog?.isShowing == true) {
            dialogView?.findViewById<TextView>(ResourceIds.currentChapterTextView)?.setText(R.string.label_progress_loading)
            // A null value is sent when the download size is unknown; it only changes the label
            // and keeps the indeterminate bar. A number swaps in the determinate bar.
            values[0]?.let {
                dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBarIndeterminate)?.visibility = View.GONE
                dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBar)?.visibility = View.VISIBLE
                dialogView?.findViewById<TextView>(ResourceIds.progressionTextView)?.text = "$it %"
                dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBar)?.progress = it
            }
        }
    }

    /**
     * Downloads a file URL into the dialog's cache directory and returns its path and content
     * type. It returns null on a non-200 status, when there is no dialog, or on any exception
     * while copying. It builds its own client with 20 s connect and 60 s read timeouts rather than
     * using the shared holder.
     */
    fun downloadFile(uri: URL): FileData? {
        val clientBuilder = HttpClient.HttpClientBuilder()
        clientBuilder.connectTimeout(20000, TimeUnit.MILLISECONDS)
        clientBuilder.readTimeout(60000, TimeUnit.MILLISECONDS)
        val client = HttpClient(clientBuilder)
        val request = HttpRequest.Builder()
        request.url(uri)
        request.get()
        val response = client.newCall(request.build()).execute()
        if (response.code == 200) {
            val totalBytes = response.body.contentLength()
            val contentType = response.body.contentType().toString()
            // The cache directory comes from the dialog's context, so this only works after
            // onPreExecute has created the dialog.
            dialog?.context?.cacheDir?.let {
                val ext = when {
                    contentType.startsWith("application/pdf", true) -> ".pdf"
                    else -> ""
                }
                response.body.use { body ->
                    try {
                        // The file is named after the current time in milliseconds; only PDF
                        // content gets an extension.
                        val outputFile = File(it, System.currentTimeMillis().toString() + ext)
                        val inputStream = BufferedInputStream(body.byteStream())
                        BufferedOutputStream(FileOutputStream(outputFile)).use { outputStream ->
                            val data = ByteArray(100 * 1024)
                            var downloadedBytes = 0
                            var bytesCount = inputStream.read(data)
                            // A content length of zero or below means the length is unknown, so a
                            // single null progress is sent and the dialog shows its loading label.
                            if (totalBytes <= 0)
                                publishProgress(null)
                            while (bytesCount > 0) {
                                outputStream.write(data, 0, bytesCount)
                                downloadedBytes += bytesCount
                                if (totalBytes > 0) {
                                    // Multiplying by 100L makes the product a Long, and the
                                    // division truncates. For example, 102400 of 2,000,000 bytes
                                    // gives 10,240,000 / 2,000,000 = 5.
                                    val progress = (downloadedBytes * 100L / totalBytes).toInt()
                                    publishProgress(progress)
                                }
                                bytesCount = inputStream.read(data)
                            }
                        }
                        // This return leaves the whole function from inside the inline use and let
                        // blocks, after the output stream has been closed; body.use then closes
                        // the response body.
                        return FileData(outputFile.absolutePath, contentType)
                    } catch (e: Exception) {
                        // After logging, control falls out of the blocks to the final close and
                        // the function returns null.
                        Log.e("Rabone", e.message.toString(), e)
                    }
                }
            }
        }
        // Another status, or no dialog to save under: the response is released unread.
        response.close()
        return null
    }

    /**
     * Returns one of the shapes onPostExecute dispatches on: null on failure, a ChapterData with
     * no text kept as is, whatever FileStore.saveText returns for text, or FileData from a
     * download.
     */
    override fun doInBackground(vararg params: Unit): Any? {
        val series = seriesChapters.series
        var content: Any? = null
        val chapter = seriesChapters.chapters[chapterIndex]
        // Offline series are read only from the local database, and no network request is made.
        if (seriesChapters.series.offline) {
            // If the activity reference is gone, the database is not opened and null is returned.
            activityRef?.get()?.let {
                val db = ReadingDatabase(it)
                db.getChapterData(series.source, series.id, chapter.id)?.let { chapterData ->
                    content = chapterData
                    chapter.flagRead = true
                    // Offline chapters are marked read through setChapterRead, while the online
                    // branch uses setHistoryRead.
                    db.setChapterRead(series.source, series.id, chapter.id, true)
                    position = db.getChapterPosition(series.offline, series.source, series.id, chapter.id)
                    // Stored text is passed through FileStore.saveText; a ChapterData without text
                    // stays as the result and is opened by its path in onPostExecute.
                    chapterData.text?.let { text -> content = FileStore.saveText(it, text)  }
                }
            }
        } else {
            // If the registry yields no source for this id, nothing is fetched and the result is
            // null.
            SiteRegistry.getOrCreate(series.source)?.let { src ->
                try {
                    val url = src.buildChapterUrl(series, chapter)
                    // A null resolved URL skips the fetch entirely.
                    val readableUrl = ChapterStore.resolve(url)
                    if (readableUrl != null) {
                        var response: Response? = null
                        // Makes up to three attempts. An IOException or a null client leaves
                        // response null, so the next pass tries again; the first response received
                        // ends the loop.
                        for (i in 0 until 3) {
                            if (response == null) {
                                try {
                                    // fails outside the retry loop when the HTTP holder is not set up
                                    if (HttpClientHolder.instance == null) throw NullPointerException()
                                    val client = HttpClientHolder.client
                                    if (client != null) {
                                        val builder = HttpRequest.Builder()
                                        builder.url(readableUrl)
                                        builder.headers.add("User-Agent",
                                                "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                                        builder.get()
                                        response = client.newCall(builder.build()).execute()
                                    }
                                } catch (e: IOException) {
                                    // the next pass of the loop tries again
                                }
                            } else break
                        }
                        if (response != null) {
                            try {
                                // The whole body is read as a string and parsed with the resolved
                                // URL as its base; reading it consumes the body before it is
                                // closed.
                                val doc = HtmlParser.parse(response.body.string(), readableUrl)
                                response.body.close()
                                content = src.parseChapterText(doc)
                                // Falls back to a linked file when the page yields no text; if
                                // downloadFile returns null, content stays null.
                                if (content == null) {
                                    val file = src.findFileUrl(doc)
                                    if (file != null) {
                                        content = downloadFile(file)
                                    }
                                }
                                if (content != null) {
                                    // Without a live activity the content is still returned, but
                                    // the chapter is not marked read and position stays 0. Only
                                    // String content goes through saveText, and a downloaded
                                    // FileData passes through unchanged.
                                    activityRef?.get()?.let {
                                        val db = ReadingDatabase(it)
                                        chapter.flagRead = true
                                        db.setHistoryRead(series.source, series.id, chapter.id, true)
                                        position = db.getChapterPosition(series.offline, series.source, series.id, chapter.id)
                                        (content as? String)?.let { text -> content = FileStore.saveText(it, text) }
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e("Rabone", e.message.toString(), e)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // This outer catch also receives the NullPointerException thrown when the HTTP
                    // holder is unset, which ends all retries.
                    AppUtils.logError(e, "Rabone", e)
                }
            }
        }
        return content
    }

    override fun onPostExecute(context: MainActivity, result: Any?) {
        // The dialog is closed first on every outcome.
        dialog?.takeIf { it.isShowing }?.dismiss()
        if (result == null) {
            ChapterStore.showMessage(context, R.string.label_error_loading_chapter, emptyArray())
        } else if (result is String) {
            // Text opens in ReadingFragment with the series, the full chapter list, this index and
            // the saved position.
            context.replaceFragment(ReadingFragment::class.java, null, mapOf(
                    "series_param" to seriesChapters.series,
                    "chapters_param" to seriesChapters.chapters,
                    "index_param" to chapterIndex,
                    "text_file_param" to result,
                    "text_position" to position))
        } else if (result is FileData) {
            val intent = Intent(Intent.ACTION_VIEW)
            // The authority must match a FileProvider the app declares, or getUriForFile throws.
            // The content URI plus the read-permission flag lets the chosen app open a file in
            // private cache storage.
            val uri = FileProvider.getUriForFile(context, "net.pelnolin.ranobe.provider", File(result.path))
            intent.setDataAndType(uri, result.contentType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)))
        } else if (result is ChapterData) {
            // A ChapterData with no path opens nothing, so only the dialog closes.
            result.takeIf { it.path != null }?.run {
                val intent = Intent(Intent.ACTION_VIEW)
                val uri = FileProvider.getUriForFile(context, "net.pelnolin.ranobe.provider", File(path))
                intent.setDataAndType(uri, type)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)))
            }
        }
    }
}
