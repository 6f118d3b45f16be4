/*
 * Backs a multi-choice dialog list whose rows show a checkbox and a title. Each row is enabled and
 * checked by looking up its position in disabledIndices and selectedIndices. onSelectionConfirmed
 * turns the selected indices into item strings for selectionListener. Partial rebinds with a
 * checked or unchecked payload only flip the checkbox, and updateItems swaps the item list and
 * optionally the listener.
 */
package unnamed

import android.view.ViewGroup
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView

class MultiChoiceAdapter constructor(
    var dialog: FragmentHost,
    var items: List<String>,
    disabledIndices: IntArray?,
    var selectedIndices: IntArray,
    private val waitForPositive: Boolean,
    private val alwaysCallback: Boolean,
    var selectionListener: TriFunction<FragmentHost, IntArray, List<String>, Unit>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SelectionCallbacks {

    /**
     * A null argument becomes an empty array, so every row starts enabled.
     */
    var disabledIndices: IntArray = disabledIndices ?: IntArray(0)

    override fun onSelectionConfirmed() {
        // With alwaysCallback false and nothing selected, the listener is not called. Items follow
        // the order of selectedIndices; example: indices [2, 0] over [a, b, c] give [c, a].
        if (this.alwaysCallback || this.selectedIndices.isNotEmpty()) {
            val selectedItems: MutableList<String> = ArrayList()
            for (selectedIndex in selectedIndices) {
                selectedItems.add(this.items[selectedIndex])
            }
            this.selectionListener?.let {
                it(this.dialog, this.selectedIndices, selectedItems)
            }
        }
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ChoiceViewHolder
        val isEnabled = !this.disabledIndices.contains(position)
        holder.itemView.isEnabled = isEnabled
        holder.checkBox.isEnabled = isEnabled
        holder.titleView.isEnabled = isEnabled
        holder.checkBox.isChecked = this.selectedIndices.contains(position)
        holder.titleView.text = this.items[position]
        holder.itemView.background = dialog.itemSelector()
        if (this.dialog.typeface != null) {
            holder.titleView.typeface = this.dialog.typeface
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = inflateItem(parent, this.dialog.dialogContext, LayoutIds.md_listitem_multichoice)
        val vh = ChoiceViewHolder(layout, this)
        ColorStateHelper.applyTextColors(vh.titleView, this.dialog.dialogContext, ColorAttrs.md_color_content, null)
        val widgetColors = this.dialog.resolveColors(
            intArrayOf(ColorAttrs.md_color_widget, ColorAttrs.md_color_widget_unchecked))
        // The two widget colors are resolved together and passed in the order
        // md_color_widget_unchecked, then md_color_widget.
        CompoundButtonCompat.setButtonTintList(vh.checkBox, ColorStateHelper.createColorStateList(
            this.dialog.dialogContext,
            widgetColors[1], widgetColors[0]))
        return vh
    }

    override fun updateItems(items: List<String>, payload: Any?) {
        @Suppress("UNCHECKED_CAST")
        val listener = payload as TriFunction<FragmentHost, IntArray, List<String>, Unit>?
        this.items = items
        if (listener != null) {
            selectionListener = listener
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        holder as ChoiceViewHolder

        // Only the first payload is looked at. CheckedPayload and SharedInstance only set the
        // checkbox, and anything else causes a full bind.
        val payload: Any? = if (payloads.isEmpty()) null else payloads[0]
        if (payload == CheckedPayload) {
            holder.checkBox.isChecked = true
            return
        } else if (payload == SharedInstance) {
            holder.checkBox.isChecked = false
            return
        }
        this.onBindViewHolder(holder, position)
        super.onBindViewHolder(holder, position, payloads)
    }
}
