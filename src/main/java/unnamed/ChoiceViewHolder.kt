/*
 * Toggles the clicked row in a multi-choice list. It builds a new selection array and redraws only
 * the rows whose state changed. It then either hands the selection to the listener (and may
 * dismiss the dialog), or, when the dialog waits for its positive button, enables that button.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import net.pelnolin.ranobe.R

class ChoiceViewHolder(view: View, val adapter: MultiChoiceAdapter) : RecyclerView.ViewHolder(view), View.OnClickListener {

    val checkBox: AppCompatCheckBox
    val titleView: TextView

    init {
        view.setOnClickListener(this)
        checkBox = itemView.findViewById(R.id.md_control)
        titleView = itemView.findViewById(R.id.md_title)
    }

    override fun onClick(view: View) {
        val index = adapterPosition
        val old = adapter.selectedIndices
        // Make a mutable copy
        val copy = ArrayList<Int>(old.size).apply { addAll(old.asIterable()) }
        if (copy.contains(index)) {
            // Unselect if already selected
            copy.remove(index)
        } else {
            // Select if wasn't selected
            copy.add(index)
        }

        // Old and new selections are compared both ways so only changed rows get a payload. For
        // example, old [1, 3] and a click on row 3 give [1]: row 3 gets UncheckPayload and row 1
        // is left alone.
        val intCopy = copy.toIntArray()
        adapter.selectedIndices = intCopy
        for (i in old) {
            if (!intCopy.contains(i))
                adapter.notifyItemChanged(i, UncheckPayload)
        }
        for (i in intCopy) {
            if (!old.contains(i))
                adapter.notifyItemChanged(i, CheckPayload)
        }
        // The listener runs at once unless the dialog both waits for the positive button and has
        // action buttons.
        if (!adapter.waitForPositive || !adapter.dialog.hasActionButtons()) {
            val selText = intCopy.mapTo(ArrayList()) { adapter.items[it] }
            if (adapter.selectionListener != null) {
                adapter.selectionListener?.invoke(adapter.dialog, intCopy, selText)
            }
            if (adapter.dialog.autoDismiss && !adapter.dialog.hasActionButtons()) {
                adapter.dialog.dismiss()
            }
        } else {
            adapter.dialog.setActionButtonEnabled(WhichButton.POSITIVE, adapter.alwaysCallback || adapter.selectedIndices.isNotEmpty())
        }
    }
}
