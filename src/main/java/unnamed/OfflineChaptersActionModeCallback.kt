/*
 * Runs the contextual action mode for picking chapters in the fragment's list, where list position
 * 0 is a header and position n shows chapter n-1. Every check change retitles the mode with the
 * checked count. In range mode, two taps check every position between them, and updatingRange
 * mutes the nested callbacks that setItemChecked fires. Menu actions select all or switch between
 * single and range modes. They can also collect the checked chapters through selectedChapters to
 * delete them, export them to storage or EPUB, or write the read flag to the database. Range state
 * is reset whenever the mode is created.
 */
package unnamed

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.util.SparseBooleanArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.AbsListView
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.PermissionChecker
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean

class OfflineChaptersActionModeCallback(val fragment: SeriesChaptersFragment) : AbsListView.MultiChoiceModeListener {

    /**
     * True while range mode is on; set by the select-range item and cleared by the select-one item
     * and on mode creation.
     */
    var singleSelectMode = false
    /**
     * List position of the first tap of an open range in range mode; null when no range is open.
     */
    var rangeStart : Int? = null
    /**
     * Set while this class checks items itself, so the callbacks those calls fire neither open nor
     * close a range.
     */
    var updatingRange = false



    /**
     * Gathers the chapters for checked list positions that the predicate accepts, with position p
     * giving chapter p-1. predicateFor gets the ListView's position array and returns a test on an
     * index into that array, not on a list position. Lookups that yield null are skipped, and a
     * null seriesChapters yields an empty list.
     */
    private fun selectedChapters(seriesChapters: SeriesChaptersBean?, predicateFor: (SparseBooleanArray) -> (Int) -> Boolean): ArrayList<ChapterBean> {
        val chapters = ArrayList<ChapterBean>()
        // The array's index i is not a list position; keyAt(i) gives the position.
        val selected = fragment.requireView()!!.findViewById<ListView>(ResourceIds.listView).checkedItemPositions

        // list positions are one ahead of the chapter indexes
        (0 until selected.size()).asSequence().filter(predicateFor(selected)).forEach {
            // Example: a checked row at list position 3 has keyAt 3 and maps to chapter index 2.
            seriesChapters?.chapters?.get(selected.keyAt(it) - 1)?.let {
                chapters.add(it)
            }
        }

        return chapters
    }

    /**
     * Fires for every check change, including those from setItemChecked here and in select-all.
     * The checked flag is never read, so an uncheck tap also counts as a range tap. Example in
     * range mode: taps at 7 then 3 give first 3 and last 7, which checks positions 3 through 7.
     */
    override fun onItemCheckedStateChanged(mode: ActionMode?, position: Int, id: Long, checked: Boolean) {
        // This retitle runs even for the nested calls made during a range fill.
        mode?.let {
            this.updateTitle(it)
        }

        if (!this.updatingRange) {
            if (this.singleSelectMode) {
                // No range is open yet, so this tap becomes the start.
                if (!(this.rangeStart is Int)) {
                    this.rangeStart = position
                }
                else {
                    val first = Math.min(this.rangeStart!!, position)
                    val last = Math.max(this.rangeStart!!, position)

                    val listView = this.fragment.view?.findViewById<ListView>(ResourceIds.listView)

                    if (listView != null) {
                        // Raised before the loop so each nested callback only retitles and leaves
                        // rangeStart alone.
                        this.updatingRange = true

                        val count = listView.count

                        var i = first

                        // check every valid position between the range start and this one
                        while (i <= last) {
                            if (i >= 0 && count > i) {
                                listView.setItemChecked(i, true)
                            }

                            ++i
                        }

                        this.updatingRange = false
                        // Clearing the start makes the next tap open a new range.
                        this.rangeStart = null
                    }
                    else {
                        // Without the list view the range can't be filled, so this tap replaces
                        // the start.
                        this.rangeStart = position
                    }
                }
            }

            mode?.let {
                this.updateTitle(it)
            }
        }
    }

    /**
     * Returns true only when a delete, export or mark action goes ahead. The select-all and
     * mode-switch branches fall through to false, as do a null item, an empty selection, and a
     * missing, finishing or non-MainActivity activity.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        item?.let {
            when (item.itemId) {
                R.id.action_select_all ->
                {
                    // Starts at 1 so the header row at position 0 is never checked. These checks are
                    // not taps, so range mode does not pair them.
                    this.updatingRange = true
                    for (i in 1 until this.fragment.requireView().findViewById<ListView>(ResourceIds.listView).count) {
                        this.fragment.requireView().findViewById<ListView>(ResourceIds.listView).setItemChecked(i, true)
                    }
                    this.updatingRange = false
                }

                R.id.action_select_one ->
                {
                    // Leaving range mode drops any open range. The two menu items swap visibility
                    // so only the mode not in use is offered.
                    this.singleSelectMode = false
                    this.rangeStart = null
                    this.updatingRange = false
                    item.isVisible = false

                    showMenuItem(mode, R.id.action_select_range)
                }

                R.id.action_select_range ->
                {
                    // rangeStart is already null here, since it is only set in range mode and is
                    // cleared whenever that mode ends or a mode is created.
                    this.singleSelectMode = true
                    item.isVisible = false

                    showMenuItem(mode, R.id.action_select_one)
                }

                R.id.action_delete ->
                {
                    val activity = this.fragment.activity
                    val seriesChapters = this.fragment.seriesChapters
                    // This branch only asks for confirmation. The OK button hands the chapters and
                    // the mode to DeleteChaptersDialogListener, and Cancel just dismisses.
                    val chapters = selectedChapters(seriesChapters, ::CheckedValueMapper)

                    if (seriesChapters != null && !chapters.isEmpty() && activity != null && !activity.isFinishing && activity is MainActivity) {
                        val builder = AlertDialog.Builder(activity)
                        builder.setTitle(R.string.action_delete)
                        // The count is passed twice: once to pick the plural form and once as the
                        // format argument.
                        builder.setMessage(activity!!.getResources().getQuantityString(R.plurals.label_delete_chapter_confirmation, chapters.size, chapters.size))
                        builder.setNegativeButton(android.R.string.cancel, null)
                        builder.setPositiveButton(android.R.string.ok, DeleteChaptersDialogListener(activity, seriesChapters, this, chapters, mode))
                        builder.show()

                        return true
                    }

                    return false
                }

                R.id.action_save_storage ->
                {
                    val activity = this.fragment.activity

                    if (activity != null) {
                        // The runtime check only applies from API 23; below that the export goes
                        // ahead directly. When the permission is missing, a dialog explains why,
                        // and on dismissal PermissionRequestDismissListener receives this callback
                        // and the mode.
                        if (Build.VERSION.SDK_INT >= 23 && PermissionChecker.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            val permissionBuilder = AlertDialog.Builder(activity)
                            permissionBuilder.setTitle(R.string.action_save_storage)
                            permissionBuilder.setMessage(R.string.label_request_storage_permission)
                            permissionBuilder.setPositiveButton(android.R.string.ok, null)
                            permissionBuilder.setOnDismissListener(PermissionRequestDismissListener(this, mode))
                            permissionBuilder.show()
                        }
                        else {
                            val seriesChapters = this.fragment.seriesChapters
                            val chapters = selectedChapters(seriesChapters, ::CheckedValueMapper)

                            if (seriesChapters != null && !chapters.isEmpty() && !activity.isFinishing && activity is MainActivity) {
                                // The action mode ends as soon as execute is called, without
                                // waiting for the export.
                                val task = ExportChaptersTask(activity, seriesChapters.series, chapters)
                                task.execute()

                                mode?.finish()

                                return true
                            }
                        }
                    }

                    return false
                }

                R.id.action_save_epub ->
                {
                    val activity = this.fragment.activity

                    if (activity != null) {
                        // Same permission gate and flow as the storage export; only the title and
                        // the task differ.
                        if (Build.VERSION.SDK_INT >= 23 && PermissionChecker.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            val permissionBuilder = AlertDialog.Builder(activity)
                            permissionBuilder.setTitle(R.string.action_save_epub)
                            permissionBuilder.setMessage(R.string.label_request_storage_permission)
                            permissionBuilder.setPositiveButton(android.R.string.ok, null)
                            permissionBuilder.setOnDismissListener(PermissionRequestDismissListener(this, mode))
                            permissionBuilder.show()
                        }
                        else {
                            val seriesChapters = this.fragment.seriesChapters
                            val chapters = selectedChapters(seriesChapters, ::CheckedValueMapper)

                            if (seriesChapters != null && !chapters.isEmpty() && !activity.isFinishing && activity is MainActivity) {
                                val task = ExportEpubTask(activity, seriesChapters.series, chapters)
                                task.execute()

                                mode?.finish()

                                return true
                            }
                        }
                    }

                    return false
                }

                // Both items share this branch, and flagRead tells them apart.
                R.id.action_mark_read, R.id.action_mark_unread ->
                {
                    val activity = this.fragment.getActivity()

                    if (activity != null) {
                        val seriesChapters = this.fragment.seriesChapters
                        val chapters = selectedChapters(seriesChapters, ::CheckedValueMapper)

                        if (seriesChapters != null && !chapters.isEmpty() && !activity.isFinishing() && activity is MainActivity) {
                            val chapterIds = chapters.map { it.id }
                            // All updates run inside one transaction. An exception is logged and
                            // skips markTransactionSuccessful, so saved stays false; finally still
                            // ends the transaction and closes the database.
                            val db = ReadingDatabase(activity)
                            val serverCode = seriesChapters.series.source
                            val seriesId: String = seriesChapters.series.id
                            val flagRead = item.itemId == R.id.action_mark_read
                            var saved = false

                            try
                            {
                                db.openDatabase()

                                db.database?.let { database ->
                                    db.beginTransaction()

                                    // The query inside the loop uses the same arguments each time,
                                    // so every chapter resolves to the same row id. If no R_SERIES
                                    // row matches, serverId stays null and nothing is updated.
                                    var serverId: Long? = null

                                    for (chapterId in chapterIds) {
                                        // The series row is found by source and series id, and its
                                        // id is then matched against f_series_id in
                                        // R_SERIES_CHAPTER.
                                        val serverQuery = db.database?.query("R_SERIES", arrayOf("id"), "server_code = ? and series_id = ?", arrayOf(serverCode, seriesId), null, null, null)

                                        serverQuery?.use {
                                            if (it.moveToFirst()) {
                                                serverId = it.getLong(0)
                                            }
                                        }

                                        serverId?.let {
                                            val values = ContentValues()
                                            // ContentValues keeps the Boolean, and SQLite stores
                                            // it as 1 or 0.
                                            values.put("chapter_read", flagRead)

                                            database.update("R_SERIES_CHAPTER", values, "f_series_id = ? and chapter_id = ?", arrayOf(it.toString(), chapterId))
                                        }
                                    }

                                    // Reached only when no update threw. An update that matched no
                                    // row still counts as saved.
                                    db.markTransactionSuccessful()
                                    saved = true
                                }
                            }
                            catch (e : Exception)
                            {
                                Log.e("Rabone", e.message.toString(), e)
                            }
                            finally
                            {
                                db.endTransaction()
                                db.close()
                            }

                            // The in-memory beans follow only a database write that went through.
                            if (saved) for (chapter in chapters) {
                                chapter.flagRead = flagRead
                            }

                            // The mode ends and true is returned even when saving failed.
                            mode?.finish()

                            return true
                        }
                    }
                }
            }

            return false
        }

        return false
    }

    /**
     * Each new mode starts in single-select mode with no open range before the menu is inflated.
     * The method returns true even when mode or menu is null.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        if (mode != null && menu != null) {
            this.singleSelectMode = false
            this.rangeStart = null
            this.updatingRange = false

            val inflater = mode!!.getMenuInflater()
            inflater.inflate(R.menu.serieschapters_offline_actionmode_fragment, menu)
        }

        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return true
    }

    /**
     * Makes the item with that id visible in the mode's menu; a null mode, menu or item makes this
     * a no-op.
     */
    private fun showMenuItem(mode: ActionMode?, showItemId: Int): Unit {
        mode?.let {
            it.menu?.let {
                val item = it.findItem(showItemId)

                item?.let {
                    it.isVisible = true
                }
            }
        }
    }

    /**
     * Titles the mode with the ListView's checked count in plural form. requireView throws when
     * the fragment has no view.
     */
    private fun updateTitle(mode: ActionMode) {
        val resources = this.fragment.getResources()
        val listView = this.fragment.requireView()!!.findViewById<ListView>(ResourceIds.listView)

        mode.setTitle(resources.getQuantityString(R.plurals.label_chapters_selected, listView.checkedItemCount, listView.checkedItemCount))
    }

}
