/*
 * Launches the app through the launcher path and checks its first screen: the default source's
 * catalogue rows, the toolbar subtitle naming that source, and every visible drawer entry in order
 * with disabled ones marked. Rows are read straight from the RecyclerView's laid-out children,
 * each either a letter header or a series title.
 */
package net.pelnolin.ranobe

import android.os.Looper
import android.view.MenuItem
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SourceSeriesFragment
import unnamed.ReaderApp
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherOpensTheDefaultSourceCatalogueWithTheDrawer() {
        val activity = ReaderApp.launch()
        // The catalogue is read off the main thread; wait until its list screen is up.
        ReaderApp.waitUntil("the catalogue") { (ReaderApp.shown(activity) as? SourceSeriesFragment)?.view != null }
        val fragment = ReaderApp.shown(activity) as SourceSeriesFragment
        val recycler = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The wait only ensures the view exists; idling the looper 100 ms lets the list lay out
        // its children before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rows = (0 until recycler.childCount).map { recycler.getChildAt(it) }.map {
            (it.findViewById<TextView>(R.id.headerTextViewId) ?: it.findViewById(R.id.titleTextView)).text.toString()
        }
        assertEquals(listOf("A", "Ash and Ember", "H", "Harbor Lights", "T", "The Silver Road"), rows)
        assertEquals("Read Light Novel", activity.supportActionBar?.subtitle)

        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val shown = mutableListOf<String>()
        // Depth-first: hidden items are skipped together with their submenus, and disabled items
        // get a suffix.
        fun walk(items: List<MenuItem>) {
            for (item in items) {
                if (!item.isVisible) continue
                shown.add(item.title.toString() + if (item.isEnabled) "" else " (disabled)")
                item.subMenu?.let { sub -> walk((0 until sub.size()).map { sub.getItem(it) }) }
            }
        }
        walk((0 until menu.size()).map { menu.getItem(it) })
        // Recent is the only disabled entry for the default source.
        assertEquals(listOf("Read Light Novel", "All series", "Latest chapters", "Popular", "Recent (disabled)", "Search",
                "Sources", "Global search", "Local library", "Bookmarks",
                "Settings", "About", "Reddit", "Donate", "Exit"), shown)
    }
}
