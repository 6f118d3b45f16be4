/*
 * Serves two color picker pages to a pager by looking each one up inside the container by id
 * rather than inflating it, so pages are never created or removed here.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

class ColorPagerAdapter: BasePagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun getCount() = 2

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val resId = when (position) {
            0 -> ColorPickerIds.colorPresetGrid
            1 -> ColorPickerIds.colorArgbPage
            else -> 0
        }

        return container.findViewById<View>(resId)
    }

}
