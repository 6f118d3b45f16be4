/*
 * Declares a callback, extending Job, that is handed the chosen SelectedItem through onSelect.
 */
package unnamed

interface ItemCallback : Job {
    fun onSelect(resId: SelectedItem)
}
