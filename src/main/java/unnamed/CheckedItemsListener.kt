/*
 * Mirrors each multi-choice dialog tick into the caller's array, at the clicked item's index.
 */
package unnamed

import android.content.DialogInterface

class CheckedItemsListener(val checkedItems: BooleanArray) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int, isChecked: Boolean) {
        checkedItems[which] = isChecked
    }
}
