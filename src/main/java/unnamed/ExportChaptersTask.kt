/*
 * Exports a series' chapters to files under external storage while a progress dialog tracks them.
 * onPreExecute shows a non-cancelable dialog whose bar is sized to the chapter count.
 * runInBackground reads each chapter from ReadingDatabase, writes it with saveChapter and
 * publishes a ProgressInfo after each one. onPostExecute closes the dialog and reports the export
 * folder. These callbacks share the dialog and its inflated view, and reach them only through null
 * checks.
 */
package unnamed

import android.app.Dialog
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.ChapterData
import net.pelnolin.ranobe.bean.SeriesBean
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

class ExportChaptersTask(
        activity: MainActivity,
        private val series: SeriesBean,
        private val chapters: List<ChapterBean>
) : ActivityTask<Any, ExportChaptersTask.ProgressInfo, Any>(activity) {

    /**
     * Both are set in onPreExecute and are null until then, which the progress and finish
     * callbacks check for.
     */
    private var dialog : Dialog? = null
    private var dialogView : View? = null

    override fun onCancelled(result: Any?) {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    override fun onPreExecute(activity: MainActivity) {
        dialogView = activity.layoutInflater.inflate(R.layout.dialog_delete_chapters, null, false)
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setView(dialogView)
        // Not cancelable, so the dialog stays open until onPostExecute or onCancelled dismisses
        // it.
        dialogBuilder.setCancelable(false)
        dialog = dialogBuilder.show()
        dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBar)?.max = chapters.size
        dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBar)?.progress = 0
    }

    override fun onProgressUpdate(vararg progress: ProgressInfo) {
        @Suppress("UNCHECKED_CAST")
        val p = progress as Array<ProgressInfo>
        if (dialog != null && dialog!!.isShowing) {
            // The indeterminate bar is swapped for the determinate one on the first update; later
            // updates repeat the same assignments.
            dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBarIndeterminate)?.visibility = View.GONE
            dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBar)?.visibility = View.VISIBLE
            dialogView?.findViewById<TextView>(ResourceIds.currentChapterTextView)?.text = p[0].chapterTitle
            // Integer percent of chapters done. Example: done 1 of total 3 gives 100 / 3 = 33 %.
            // Only the first published ProgressInfo is read.
            dialogView?.findViewById<TextView>(ResourceIds.progressionTextView)?.text = "${p[0].done * 100 / p[0].total} %"
            dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBar)?.progress = p[0].done
            dialogView?.findViewById<MaterialProgressBar>(ResourceIds.materialProgressBar)?.max = p[0].total
        }
    }

    override fun runInBackground(vararg params: Any) : String? {
        val activity = activityRef?.get()
        var res: String? = null
        if (activity != null && !activity.isFinishing) {
            val readingDatabase = ReadingDatabase(activity)
            try {
                // Exports go to Ranobe/export under external storage, created if missing. Without
                // a base directory nothing is written and res stays null.
                val base = Environment.getExternalStorageDirectory()
                val folder: File?
                folder = if (base == null) null else
                    File(File(base, "Ranobe"), "export").apply {
                        mkdirs()
                    }

                if (folder != null) {
                    for (chapter in chapters) {
                        // A chapter with no stored data is skipped but still counts toward the
                        // progress.
                        val chapterData = readingDatabase.getChapterData(series.source, series.id, chapter.id)
                        chapterData?.let {
                            saveChapter(folder, it, series, chapter)
                        }
                        // done is the 1-based position of the chapter in the list.
                        publishProgress(ProgressInfo(chapter.chapter, chapters.indexOf(chapter) + 1, chapters.size))
                    }
                    // Reached only when no write failed; saveChapter rethrows a write error after
                    // logging it.
                    res = folder.absolutePath
                }
            } catch (e: Exception) {
                // Any failure here leaves res null, so onPostExecute shows no message.
                Log.e("Rabone", e.message.toString(), e)
            }
        }
        return res
    }

    // Writes the chapter text as HTML, or copies the stored chapter file when there is no text
    @Throws(IOException::class)
    fun saveChapter(baseFolder: File, chapterData: ChapterData, series: SeriesBean, chapter: ChapterBean) {
        // Text takes priority over a file path. When both are null, or the path names no regular
        // file, nothing is written and no error is raised.
        if (chapterData.text != null) {
            val seriesFolder = File(baseFolder, series.name.sanitizeName())
            seriesFolder.mkdirs()
            // Each chapter goes to the series folder as its title plus .html, with both names
            // passed through sanitizeName. An existing file with the same name is overwritten.
            val chapterFile = File(seriesFolder, "${chapter.chapter.sanitizeName()}.html")
            var out: OutputStreamWriter? = null
            try {
                out = OutputStreamWriter(FileOutputStream(chapterFile))
                out.write(chapterData.text)
            } catch (e: Exception) {
                Log.e("Rabone", e.message.toString(), e)
                throw e
            } finally {
                // Closing in finally releases the file even when write throws, and the exception
                // still propagates to runInBackground.
                out?.close()
            }
        } else if (chapterData.path != null) {
            val file = File(chapterData.path)
            if (file.exists() && file.isFile) {
                // The stored file's extension is kept. Example: chapter.epub gives .epub, and a
                // name with no dot gives an empty extension.
                val ext = if (file.name.substringAfterLast('.', "").isEmpty())
                    ""
                else
                    ".${file.name.substringAfterLast('.', "")}"
                val buffer = ByteArray(4000)
                try {
                    val seriesFolder = File(baseFolder, series.name.sanitizeName())
                    seriesFolder.mkdirs()
                    BufferedInputStream(FileInputStream(file)).use { input ->
                        BufferedOutputStream(FileOutputStream(File(seriesFolder, (chapter.chapter.sanitizeName())+ext))).use { output ->
                            var size: Int
                            size = input.read(buffer)
                            // read returns -1 at the end of the stream, which ends the loop.
                            while (size > 0) {
                                output.write(buffer, 0, size)
                                size = input.read(buffer)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("Rabone", e.message.toString(), e)
                    throw e
                }
            }
        }
    }

    override fun onPostExecute(activity: MainActivity, result: Any?) {
        // The background result is the export folder path, or null when anything failed.
        result as String?
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
        val currentActivity = activityRef?.get()
        // Uses the activity held by activityRef rather than the parameter, and shows no message on
        // a null result.
        if (currentActivity != null && result != null) {
            ChapterStore.showMessage(
                currentActivity,
                R.string.label_chapters_saved_in,
                arrayOf(result))
        }
    }

    // Progress of the export: current chapter title, chapters done and total count
    class ProgressInfo(val chapterTitle: String, val done: Int, val total: Int)
}
