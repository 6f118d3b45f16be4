/*
 * Runs callback with target and the index from selectedIndex, unless that index is null.
 */
package unnamed

class CheckedItemAction(val target: SelectionTarget, val enabled: Boolean, val callback: (SelectionTarget, Int) -> Unit) : (SelectionTarget) -> Unit {

    override fun invoke(selection: SelectionTarget): Unit {
        val index = selectedIndex(target, enabled)

        index?.let {
            callback(target, it)
        }
    }

}
