/*
 * Runs the contextual action mode for selected bookmark rows. Creating the mode hands it to the
 * fragment and titles it with the selection count. The categories action maps the selected
 * positions to bookmarks, looks up each one's R_BOOKMARK id, ends the mode and passes the ids to
 * the fragment's category picker. However the mode ends, onDestroyActionMode clears the fragment's
 * reference and the adapter's selection.
 */
package unnamed

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.BookmarkSeriesBean

/**
 * The bookmarks' selection mode (a long press in FavoritesFragment): taps select rows, and the
 * mode's categories action opens the category picker for the selected bookmarks.
 */
class BookmarksActionModeCallback(
    private val fragment: FavoritesFragment,
    private val adapter: RecyclerViewBookmarkSeriesAdapter
) : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        fragment.actionMode = mode
        val count = adapter.selectedPositions.size
        mode.title = fragment.resources.getQuantityString(R.plurals.label_chapters_selected, count, count)
        menu.add(Menu.NONE, R.id.action_categories, Menu.NONE, R.string.alert_title_set_categories)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        return true
    }

    /**
     * False: the menu built in onCreateActionMode is not changed afterwards.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        if (item.itemId != R.id.action_categories) return false
        val activity = fragment.activity ?: return false
        // Positions past the visible list, and rows that are not BookmarkSeriesBean, are dropped.
        val chosen = adapter.selectedPositions
            .mapNotNull { adapter.visibleItems.getOrNull(it) as? BookmarkSeriesBean }
        val ids = mutableListOf<Long>()
        val db = ReadingDatabase(activity)
        try {
            db.openDatabase()
            for (bookmark in chosen) {
                db.database?.query("R_BOOKMARK", arrayOf("id"), "server_code = ? and series_id = ?",
                    arrayOf(bookmark.source, bookmark.id), null, null, null)?.use {
                    // A bookmark with no stored row adds no id, so the picker may get fewer ids
                    // than rows were selected.
                    if (it.moveToFirst()) ids.add(it.getLong(0))
                }
            }
        } finally {
            db.close()
        }
        // The mode is finished before the picker shows, which clears the selection through
        // onDestroyActionMode.
        mode.finish()
        if (ids.isNotEmpty()) fragment.showCategoryPicker(ids)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        fragment.actionMode = null
        adapter.selectedPositions.clear()
        adapter.notifyDataSetChanged()
    }
}
