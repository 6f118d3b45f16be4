package unnamed

import android.util.SparseBooleanArray

/**
 * Tells whether the entry at an index of a list's checked positions is checked (a position stays
 * in the array with false once it is unchecked).
 */
class CheckedValueMapper(private val checked: SparseBooleanArray) : (Int) -> Boolean {
    /**
     * index is a slot in the array, not a list position.
     */
    override fun invoke(index: Int): Boolean = checked.valueAt(index)
}
