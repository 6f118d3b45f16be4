/*
 * Deletes the chosen chapters when the confirm dialog is clicked. It starts a DeleteChaptersTask
 * for the series and closes the action mode right away, without waiting for the task. The task's
 * listener acts on the result: a null result leaves the chapter screen and reopens the local
 * library. A SeriesChaptersBean result replaces the shown chapter list in place and refreshes the
 * list.
 */
package unnamed

import android.content.DialogInterface
import android.view.ActionMode
import android.widget.BaseAdapter
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean

class DeleteChaptersDialogListener(
    private val activity: MainActivity,
    private val bean: SeriesChaptersBean,
    private val callback: OfflineChaptersActionModeCallback,
    private val list: List<ChapterBean>,
    private val mode: ActionMode?
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        val series = bean.series
        object : TaskListener {
            override fun onTaskComplete(code: Int, data: Any?) {
                if (data == null) {
                    try {
                        // Leaving the screen can fail if the fragment state no longer allows it,
                        // so any exception is only logged.
                        activity.supportFragmentManager.popBackStackImmediate()
                        activity.openLocalLibrary()
                    } catch (e: Exception) {
                        AppUtils.logError(e, "Rabone", e)
                    }
                } else if (data is SeriesChaptersBean) {
                    // The existing list object is cleared and refilled rather than replaced, so
                    // views that hold it see the new contents.
                    bean.chapters.clear()
                    bean.chapters.addAll(
                        data.chapters
                    )
                    // The ListView adapter wraps the real one because of the header row, so the
                    // inner adapter is the one notified.
                    val listView = callback.fragment.requireView().findViewById<ListView>(ResourceIds.listView)
                    ((listView.adapter as HeaderViewListAdapter).wrappedAdapter as BaseAdapter).notifyDataSetChanged()
                }
            }
        }.let {
            DeleteChaptersTask(activity, series, list, it).execute()
        }
        mode?.finish()
    }
}
