/*
 * Handles a click on a row of a single-choice dialog list. The row is either marked as pending
 * until the positive button is pressed, or the choice is reported at once through the adapter's
 * listener.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ItemHolder(itemView: View, private val adapter: SingleChoiceAdapter) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    init {
        itemView.setOnClickListener(this)
    }

    val label: TextView = (itemView as ViewGroup).getChildAt(0) as TextView

    override fun onClick(view: View) {
        val oldIndex = adapterPosition
        if (adapter.waitForPositive) {
            // With a visible positive button, the click only records activated_index in the dialog
            // config and redraws the previous and clicked rows. The listener is not called here.
            if (getActionButton(dialog = adapter.dialog, which = DialogButton.POSITIVE).isButtonVisible()) {
                val previousActivatedIndex = adapter.dialog.config["activated_index"] as? Int
                adapter.dialog.config["activated_index"] = oldIndex
                if (previousActivatedIndex != null) {
                    adapter.notifyItemChanged(previousActivatedIndex)
                }
                adapter.notifyItemRangeChanged(oldIndex, 1)
                return
            }
        }
        adapter.selectionListener?.let {
            it(adapter.dialog, oldIndex, adapter.items[oldIndex])
        }
        // Auto-dismiss applies only to dialogs without action buttons.
        if (adapter.dialog.autoDismiss && !adapter.dialog.hasActionButtons()) {
            adapter.dialog.dismiss()
        }
    }
}
