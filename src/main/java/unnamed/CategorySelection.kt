package unnamed

import android.content.ContentValues
import android.content.DialogInterface
import android.util.Log
import androidx.viewpager.widget.ViewPager
import net.pelnolin.ranobe.bean.CategoryData

/**
 * Whether a category starts checked in FavoritesFragment's category picker: none does, the picker
 * sets the chosen bookmarks' categories anew.
 */
object CategorySelectedGetter : (CategoryData) -> Boolean {
    override fun invoke(category: CategoryData): Boolean = false
}

/**
 * The category picker's OK: the chosen bookmarks (R_BOOKMARK ids) are put in the checked
 * categories and taken out of the others; then the bookmark pages reload.
 */
class CategorySelectionListener(
    private val selected: BooleanArray,
    private val categories: List<CategoryData>,
    private val db: ReadingDatabase,
    private val fragment: FavoritesFragment,
    private val bookmarkIds: List<Long>
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        try {
            db.openDatabase()
            // One transaction: all deletes and inserts land together, or none does.
            db.beginTransaction()
            db.database?.run {
                for (bookmarkId in bookmarkIds) {
                    // Clearing every link of the bookmark first drops unchecked categories and
                    // keeps checked ones from doubling.
                    delete("R_BOOKMARK_CATEGORY", "f_bookmark_id = ?", arrayOf(bookmarkId.toString()))
                    categories.forEachIndexed { index, category ->
                        if (selected[index]) {
                            insert("R_BOOKMARK_CATEGORY", null, ContentValues().apply {
                                put("f_category_id", category.id)
                                put("f_bookmark_id", bookmarkId)
                            })
                        }
                    }
                }
            }
            // Reached only when no statement threw.
            db.markTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        } finally {
            db.endTransaction()
            db.close()
        }
        (fragment.view?.findViewById<ViewPager>(ResourceIds.viewPagerFavorites)?.adapter as? FavoritesFragment.FavoritesPagerAdapter)?.refreshPages()
    }
}
