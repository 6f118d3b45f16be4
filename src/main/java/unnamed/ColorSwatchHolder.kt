/*
 * Reacts to taps on color chooser rows and keeps all state in the shared adapter. The adapter
 * lists either swatches or, while selectionEnabled is set, the shades of one swatch. A tap goes
 * back, opens the custom page, or picks a color, then refreshes the rows and calls
 * updateSelection.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import net.pelnolin.ranobe.R
import com.afollestad.materialdialogs.color.view.ColorCircleView

class ColorSwatchHolder(view: View, val adapter: ColorSwatchAdapter) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val colorView: ColorCircleView? = view.findViewById(R.id.color_view)
        val iconView: ImageView = view.findViewById(R.id.icon)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val position = adapterPosition

            // Row 0 of the shade list leads back to the swatch list, and the full refresh rebinds
            // every row for the other mode.
            if (adapter.selectionEnabled && position == 0) {
                adapter.selectionEnabled = false
                adapter.notifyDataSetChanged()
            } else if (adapter.hasCustomOption && !adapter.selectionEnabled && position == adapter.itemCount - 1) {
                val pager = adapter.dialog.findViewById<ViewPager>(R.id.colorChooserPager)
                pager.setCurrentItem(1, true)
            } else {
                adapter.dialog.setActionButtonEnabled(DialogAction.POSITIVE, true)

                if (adapter.selectionEnabled) {
                    val old = adapter.checkedPosition
                    adapter.checkedPosition = position
                    adapter.notifyItemChanged(old)
                    adapter.notifyItemChanged(adapter.checkedPosition)
                    adapter.updateSelection()
                } else {
                    // Picking a different swatch clears the old check.
                    if (position != adapter.selectedSwatch)
                        adapter.checkedPosition = -1

                    adapter.selectedSwatch = position

                    if (adapter.swatches != null) {
                        adapter.selectionEnabled = true
                        val allSwatch = adapter.swatches!![position]
                        // Shade rows sit one below their index because row 0 goes back. A
                        // remembered color at index 2 is checked on row 3, and a color not in the
                        // swatch leaves -1.
                        adapter.checkedPosition = allSwatch.indexOf(adapter.selectedColors[adapter.selectedSwatch])

                        if (adapter.checkedPosition > -1)
                            adapter.checkedPosition += 1
                    }
                    adapter.updateSelection()
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
