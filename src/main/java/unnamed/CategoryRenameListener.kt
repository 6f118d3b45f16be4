/*
 * Handles a dialog button click by renaming categoryData: the input's text, once trimmed, becomes
 * the category's name in ReadingDatabase if anything is left, and the categories screen is then
 * reloaded.
 */
package unnamed

import android.content.DialogInterface
import android.widget.EditText

import net.pelnolin.ranobe.CategoriesActivity
import net.pelnolin.ranobe.bean.CategoryData

internal class CategoryRenameListener(
    @JvmField val activity: CategoriesActivity,
    @JvmField val input: EditText,
    @JvmField val categoryData: CategoryData
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        var name = input.text.toString()
        name = name.trim()
        if (name.length > 0) {
            val database = ReadingDatabase(activity)
            try {
                database.updateCategory(categoryData.id, name)
            } catch (e: Exception) {
                AppUtils.logError(e, "Rabone", e)
            }
            // The reload also runs when the update threw, because the exception is only logged.
            CategoriesActivity.reloadCategories(activity)
        }
    }

}
