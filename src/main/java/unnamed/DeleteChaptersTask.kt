/*
 * Deletes a series' downloaded chapters in the background behind a non-cancellable progress
 * dialog, then passes the remaining chapter list to the listener. A null chapter list means every
 * chapter of the series, after which the series record is removed too. Emptying a series with a
 * partial list also removes its record and yields null.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean

class DeleteChaptersTask(activity: MainActivity,
												 val series: SeriesBean,
												 val chapters: List<ChapterBean>?,
												 private val listener: TaskListener?)
    : ActivityTask<Unit, DeleteChaptersTask.ProgressUpdate, SeriesChaptersBean?>(activity) {

    /**
     * Set in onPreExecute; dialogView keeps the layout so later callbacks can find its views.
     */
    private var dialog: Dialog? = null
    private var dialogView: View? = null

    /**
     * current is 1-based: the third of five chapters reports current 3, total 5.
     */
    class ProgressUpdate(val chapterTitle: String?, val current: Int, val total: Int)

    override fun onPreExecute(activity: MainActivity) {
			dialogView = activity.layoutInflater.inflate(R.layout.dialog_delete_chapters, null, false)
			val builder = AlertDialog.Builder(activity)
			builder.setView(dialogView!!)
			builder.setCancelable(false)
			dialog = builder.show()
			/**
			 * Without a chapter list the max starts at zero until the first update sets it.
			 */
			dialogView?.findViewById<MaterialProgressBar?>(R.id.materialProgressBar)?.run { max = chapters?.size ?: 0 }
			dialogView?.findViewById<MaterialProgressBar?>(R.id.materialProgressBar)?.run { progress = 0 }
    }

		@SuppressLint("SetTextI18n")
		override fun onProgressUpdate(vararg values: ProgressUpdate) {
			if (dialog?.isShowing == true) {
				// The first update swaps the indeterminate bar for the determinate one.
				dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBarIndeterminate)?.run { visibility = View.GONE }
				dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)?.run { visibility = View.VISIBLE }
				dialogView?.findViewById<TextView>(R.id.currentChapterTextView)?.run { text = values[0].chapterTitle }
				// Integer percent, e.g. current 2 of total 3 gives 2*100/3 = 66 %.
				dialogView?.findViewById<TextView>(R.id.progressionTextView)?.run { text = "${values[0].current * 100 / values[0].total} %" }
				dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)?.run { max = values[0].total }
				dialogView?.findViewById<MaterialProgressBar>(R.id.materialProgressBar)?.run { progress = values[0].current }
			}
		}

    override fun doInBackground(vararg params: Unit): SeriesChaptersBean? {
        // A cleared or finishing activity yields null without touching storage.
        val activityRef = this.activityRef?.get() ?: return null
        if (activityRef.isFinishing) {
            return null
        }
        var cseries: SeriesChaptersBean? = null
        val db = ReadingDatabase(activityRef)
        try {
            var ch = this.chapters
            if (ch == null) {
                ch = db.getSeriesChapters(series.source, this.series.id)?.chapters
            }
            ch?.forEachIndexed { index, chapterBean ->
                val data = db.getChapterData(this.series.source, this.series.id, chapterBean.id)
                // Chapters with no stored data are skipped and publish no progress, so the bar can
                // end below total.
                if (data != null) {
                    publishProgress(ProgressUpdate(chapterBean.chapter, index + 1, ch.size))
					deleteChapter(db, this.series.source, this.series.id, chapterBean.id, data.path)
                }
            }
            if (this.chapters == null) {
				deleteSeriesRecords(db, this.series.source, this.series.id)
            }
            cseries = db.getSeriesChapters(series.source, this.series.id)
			if (cseries != null && cseries.chapters.size == 0) {
				deleteSeriesRecords(db, this.series.source, this.series.id)
				cseries = null
			}
        } catch (e: Exception) {
            // An exception stops the remaining deletions and is only logged; the task still
            // completes with cseries as far as it was set.
            AppUtils.logError(e, "Rabone", e)
        }
        return cseries
    }

	private fun deleteChapter(db: ReadingDatabase, server: String, seriesId: String, chapter: String, path: String?) {
		try {
			// Row deletion goes ahead even if the file is missing or its deletion throws.
			if (path != null) {
				File(path).delete()
			}
		} catch (e: Exception) {
			AppUtils.logError(e, "Rabone", e)
		}
		try {
			db.openDatabase()
			val sqLiteDatabase: SQLiteDatabase? = db.database
			if (sqLiteDatabase != null) {
				db.beginTransaction()
				var _id: Int? = null
				// Chapter rows reference the series by its numeric R_SERIES id, so that id is
				// looked up first.
				sqLiteDatabase.query("R_SERIES", arrayOf("id"), "server_code = ? and series_id = ?", arrayOf(server, seriesId), null, null, null)?.use {
					if (it.moveToFirst()) {
						_id = it.getInt(0)
					}
				}
				// With no series row nothing is deleted, but the transaction is still marked
				// successful.
				if (_id != null) {
					sqLiteDatabase.delete("R_SERIES_CHAPTER", "f_series_id = ? and chapter_id = ?", arrayOf(_id.toString(), chapter))
				}
				db.markTransactionSuccessful()
			}
		} catch (e: Exception) {
			Log.e("Rabone", e.message.toString(), e)
		} finally {
			db.endTransaction()
			db.close()
		}
	}

	private fun deleteSeriesRecords(db: ReadingDatabase, server: String, seriesId: String) {
		try {
			db.openDatabase()
			val sqLiteDatabase: SQLiteDatabase? = db.database
			if (sqLiteDatabase != null) {
				db.beginTransaction()
				sqLiteDatabase.delete("R_SERIES", "server_code = ? and series_id = ?", arrayOf(server, seriesId))
				db.markTransactionSuccessful()
			}
		} catch (e: Exception) {
			Log.e("Rabone", e.message.toString(), e)
		} finally {
			db.endTransaction()
			db.close()
		}
	}

    /**
     * Cancellation only closes the dialog; the listener is not notified.
     */
    override fun onCancelled(result: SeriesChaptersBean?) {
        dialog?.run { if (isShowing) dismiss() }
    }

    override fun onPostExecute(activity: MainActivity, result: SeriesChaptersBean?) {
        dialog?.run { if (isShowing) dismiss() }
        // Reports with code 1; the result is null when no chapters remain, the activity was
        // unavailable, or an exception came before the reload.
        listener?.onTaskComplete(1, result)
    }

}
