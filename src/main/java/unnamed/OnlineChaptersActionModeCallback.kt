/*
 * Runs the multi-choice action bar over a series' online chapter list. It can download the checked
 * chapters, mark them read or unread in the R_HISTORY table, select every chapter not yet added,
 * or switch to range selection. Three fields carry state between taps: the range flag, the pending
 * endpoint and a re-entry guard. onCreateActionMode resets all three for each new mode. List
 * positions are one above chapter indexes because row 0 is the header.
 */
package unnamed

import android.content.ContentValues
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import kotlin.math.max
import kotlin.math.min

class OnlineChaptersActionModeCallback(val fragment: SeriesChaptersFragment) :
    AbsListView.MultiChoiceModeListener {

    /**
     * When true, two successive item taps mark the two ends of a range, and everything between
     * them gets checked.
     */
    var isRangeSelectMode = false
    /**
     * First endpoint of a range still waiting for its second tap; null when none is pending.
     */
    var lastCheckedPosition: Int? = null
    /**
     * Set while this class itself checks rows, so those programmatic changes are not handled as
     * user taps.
     */
    var updatingCheckedStates = false

    /**
     * Returns true only after a download or mark action has run and closed the mode. Selection
     * actions, and actions whose preconditions fail, fall through to false.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        val itemId = item?.itemId
        when (itemId) {
            R.id.action_download -> {
                val targetList = ArrayList<ChapterBean>()
                fragment.view?.findViewById<ListView>(ResourceIds.listView)?.apply {
                    (checkedItemPositions.let { sparseArray ->
                        // list position 0 holds the header view
                        (0 until sparseArray.size()).filter { sparseArray.valueAt(it) }.map {
                            // Checked key 5 maps to chapters[4]. A null chapter list yields null
                            // entries, which are then dropped.
                            fragment.seriesChapters?.chapters?.get(sparseArray.keyAt(it) - 1)
                        }
                    }.toTypedArray()).forEach { chapterBean ->
                        chapterBean?.apply { targetList.add(chapterBean) }
                    }
                }

                // The task only starts when something is selected and the activity is a live
                // MainActivity. Otherwise the mode stays open.
                fragment.seriesChapters?.apply {
                    if (targetList.isNotEmpty()) {
                        fragment.activity?.apply {
                            if (!isFinishing && this is MainActivity) {
                                DownloadChaptersTask(
                                    this,
                                    series,
                                    targetList,
                                    {
                                        // Refreshes the rows when the download task reports back,
                                        // so the new chapter state shows.
                                        fragment.view?.findViewById<ListView>(ResourceIds.listView)?.apply {
                                            ((adapter as HeaderViewListAdapter).wrappedAdapter as BaseAdapter).notifyDataSetChanged()
                                        }
                                    }
                                ).execute()
                                mode?.finish()
                                return true
                            }
                        }
                    }
                }
            }
            // Both menu items share one path; the clicked item id alone decides whether the
            // chapters become read or unread.
            R.id.action_mark_read, R.id.action_mark_unread -> {
                fragment.activity?.apply ctx@{
                    val toMark = ArrayList<ChapterBean>()
                    val listView = fragment.requireView().findViewById<ListView>(ResourceIds.listView)
                    val checkedPositions = listView.checkedItemPositions
                    (0 until checkedPositions.size()).filter {
                        checkedPositions.valueAt(it)
                    }.map { fragment.seriesChapters?.chapters?.get(checkedPositions.keyAt(it) - 1) }.toTypedArray()
                        .forEach { chapterBean ->
                            chapterBean?.apply { toMark.add(chapterBean) }
                        }
                    fragment.seriesChapters?.apply chapters@{
                        if (toMark.isNotEmpty()) {
                            if (!isFinishing && this@ctx is MainActivity) {
                                ReadingDatabase(this@ctx).apply db@{
                                    // Each chapter id is upserted into R_HISTORY. The key is the
                                    // series' source code, the series id and the chapter id.
                                    toMark.map { i -> i.id }.also { chapterIds ->
                                        val serverCode = this@chapters.series.source
                                        val seriesId = this@chapters.series.id
                                        val markRead = itemId == R.id.action_mark_read
                                        var saved = false
                                        try {
                                            openDatabase()
                                            database?.apply {
                                                // The transaction is opened on the helper, while the
                                                // queries and writes go through its database object.
                                                this@db.beginTransaction()
                                                chapterIds.forEach { chapterId ->
                                                    val found = rawQuery("select id from R_HISTORY where server_code = ? and series_id = ? and chapter_id = ?", arrayOf(serverCode, seriesId, chapterId)).use {
                                                        // moveToFirst is true only if a matching row exists.
                                                        // use closes the cursor either way.
                                                        it.moveToFirst()
                                                    }
                                                    if (found) {
                                                        // An existing row gets only its read flag changed;
                                                        // its chapter_added value is kept.
                                                        update("R_HISTORY", ContentValues().apply {
                                                            put("chapter_read", markRead)
                                                        }, "server_code = ? and series_id = ? and chapter_id = ?", arrayOf(serverCode, seriesId, chapterId))
                                                    } else {
                                                        // A chapter with no history gets a new row with
                                                        // chapter_added set to false.
                                                        insert("R_HISTORY", null, ContentValues().apply {
                                                            put("server_code", serverCode)
                                                            put("series_id", seriesId)
                                                            put("chapter_id", chapterId)
                                                            put("chapter_read", markRead)
                                                            put("chapter_added", false)
                                                        })
                                                    }
                                                }
                                                // The transaction is marked successful only after
                                                // every id is written. Any exception skips this, so
                                                // endTransaction rolls the changes back.
                                                markTransactionSuccessful()
                                                saved = true
                                            }
                                        } catch (tr: Exception) {
                                            Log.e("Rabone", tr.message.toString(), tr)
                                        } finally {
                                            endTransaction()
                                            close()
                                        }
                                        // The in-memory flags follow only a database write that went
                                        // through, so the list agrees with stored history.
                                        if (saved) toMark.forEach { i -> i.flagRead = (itemId == R.id.action_mark_read) }
                                        // The mode closes whether or not the write succeeded; a
                                        // failure is only logged.
                                        mode?.finish()
                                        return true
                                    }
                                }
                            }
                        }
                    }
                }
            }
            R.id.action_select_all -> {
                fragment.view?.findViewById<ListView>(ResourceIds.listView)?.apply {
                    // A cast failure here would mean the wrapped adapter is not the chapters
                    // adapter.
                    val chaptersAdapter = (adapter as HeaderViewListAdapter).wrappedAdapter as ListViewSeriesChaptersAdapter
                    // These checks are not taps, so range mode does not take them as endpoints.
                    val rangeMode = isRangeSelectMode
                    isRangeSelectMode = false
                    (1 until count).forEach {
                        // Row it maps to adapter item it - 1. Chapters already added are unchecked
                        // and all others are checked.
                        val bean = chaptersAdapter.getItem(it - 1) as ChapterBean
                        setItemChecked(it, !bean.flagAdded)
                    }
                    // The range mode the user chose is restored once the bulk checking is done.
                    isRangeSelectMode = rangeMode
                }
            }
            // Turns on range selection and swaps the menu so that only the single-select item is
            // offered.
            R.id.action_select_range -> {
                isRangeSelectMode = true
                item?.apply { isVisible = false }
                mode?.menu?.apply {
                    findItem(R.id.action_select_one)?.apply {
                        isVisible = true
                    }
                }
            }
            // Leaving range mode also drops any pending endpoint, so a later range starts fresh.
            R.id.action_select_one -> {
                isRangeSelectMode = false
                lastCheckedPosition = null
                updatingCheckedStates = false
                item?.apply { isVisible = false }
                mode?.menu?.apply {
                    findItem(R.id.action_select_range)?.apply {
                        isVisible = true
                    }
                }
            }
        }
        return false
    }

    /**
     * State is reset so an endpoint or flag left over from an earlier mode cannot affect this one.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return if (mode != null && menu != null) {
            isRangeSelectMode = false
            lastCheckedPosition = null
            updatingCheckedStates = false
            mode.menuInflater.inflate(R.menu.serieschapters_online_actionmode_fragment, menu)
            true
        } else {
            true
        }
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
    }

    /**
     * In range mode, a tap at 3 stores 3. A later tap at 7 (or the other order) checks rows 3
     * through 7, skipping any outside 0..count-1, then clears the endpoint. The tap's own checked
     * or unchecked state is ignored.
     */
    override fun onItemCheckedStateChanged(mode: ActionMode?, position: Int, id: Long, checked: Boolean) {
        if (!updatingCheckedStates) {
            if (isRangeSelectMode) {
                lastCheckedPosition.also { old ->
                    if (old == null) {
                        lastCheckedPosition = position
                    } else {
                        (min(old, position) to max(old, position)).apply {
                            // If the list view is gone, the new tap becomes the pending endpoint
                            // instead.
                            fragment.view?.findViewById<ListView>(ResourceIds.listView)?.apply {
                                // The guard makes the nested setItemChecked calls return at once,
                                // so they neither start new ranges nor retitle the mode.
                                updatingCheckedStates = true
                                val count = count
                                (first..second).forEach {
                                    if (it >= 0 && count > it) {
                                        setItemChecked(it, true)
                                    }
                                }
                                updatingCheckedStates = false
                                lastCheckedPosition = null
                            } ?: run { lastCheckedPosition = position }
                        }
                    }
                }
            }
            // Runs after any range fill within the same tap, so the title shows the final checked
            // count. That count is used both to pick the plural form and as its number.
            mode?.apply {
                title = fragment.resources.getQuantityString(
                    R.plurals.label_chapters_selected, fragment.requireView()
                        .findViewById<ListView>(ResourceIds.listView).checkedItemCount,
                    fragment.requireView().findViewById<ListView>(ResourceIds.listView).checkedItemCount
                )
            }
        }
    }

    /**
     * Nothing on the menu changes between preparations; the items are only swapped in
     * onActionItemClicked.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }
}
