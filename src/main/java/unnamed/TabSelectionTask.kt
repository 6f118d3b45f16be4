/*
 * Asks the favorites pager adapter to refresh one tab's badge, and does nothing when the fragment
 * has no view or pager.
 */
package unnamed

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class TabSelectionTask(val fragment: FavoritesFragment, val tab: TabLayout.Tab) : Runnable {
    override fun run() {
        val viewPagerFavorites = fragment.view?.findViewById<ViewPager>(ResourceIds.viewPagerFavorites)
        viewPagerFavorites?.let {
            val pagerAdapter = it.adapter as FavoritesFragment.FavoritesPagerAdapter
            pagerAdapter.updateTabBadge(tab)
        }
    }
}
