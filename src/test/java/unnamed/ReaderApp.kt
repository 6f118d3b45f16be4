package unnamed

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesBean
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Drives the app as a user does for the series-screen and reader tests: launched from its launcher
 * intent, with a series kept in the library (offline) whose chapters hold text.
 */
object ReaderApp {
    /**
     * The tests look this series up in the database by its source and id, "boxnovel" and "s1".
     */
    val series = SeriesBean("boxnovel", true, "s1", "First Series", summary = "About it", author = "Someone")

    /** Stores the series with its chapters "1".."n"; chapter i holds "<p>Text of chapter i</p>". */
    fun storeSeries(chapters: Int = 3) {
        val db = ReadingDatabase(RuntimeEnvironment.getApplication())
        // The row id ties the chapters to the series. A null here fails the setup before any
        // screen opens.
        val rowId = db.saveSeries(series)!!
        for (i in 1..chapters) {
            // The date keeps its two-digit day only for chapters up to 9. For example, chapter 10
            // would give "2020-01-010".
            db.saveChapterText(rowId, ChapterBean("$i", "Chapter $i", "2020-01-0$i", 0L), "<p>Text of chapter $i</p>")
        }
    }

    fun launch(): MainActivity {
        // AppCompat keeps the activities of earlier tests, whose app is gone: a night mode change is not to recreate them.
        ReflectionHelpers.getStaticField<MutableCollection<*>>(AppCompatDelegate::class.java, "sActivityDelegates").clear()
        // Android creates the manifest's providers when the app starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "net.pelnolin.ranobe.com.squareup.picasso")
        val app = RuntimeEnvironment.getApplication()
        // Starting from the manifest's launcher intent opens the app the way a user's tap on its
        // icon does.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Runs the main looper until the condition holds (the app's tasks work on their own thread). A
     * fetch may wait out its socket timeout and try again, so the limit is a minute; when it is
     * reached, the message says where the tasks' thread stands.
     */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // 60000 ms is one minute from now.
        val end = System.currentTimeMillis() + 60000
        while (!condition()) {
            // Runs the work posted to the main thread, including results the tasks' thread hands
            // back.
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what; tasks' thread at " +
                    Thread.getAllStackTraces().filterKeys { it.name == "ActivityTask" }.values.joinToString { it.take(12).joinToString(" < ") })
            // Gives the other thread time to run between checks.
            Thread.sleep(5)
        }
        // Once the condition holds, work posted along with it still runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun shown(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.content_frame)

    /** Opens the stored series from the drawer's local library, with a tap on its row. */
    fun openSeries(activity: MainActivity, name: String = series.name): SeriesChaptersFragment {
        // A screen already shown must not pass the wait below as the library.
        val before = shown(activity)
        activity.findViewById<NavigationView>(ResourceIds.nav_view).menu.performIdentifierAction(R.id.nav_library_series, 0)
        fun row() = (shown(activity)?.view?.findViewById<RecyclerView>(ResourceIds.recyclerView))?.children
                ?.firstOrNull { it.findViewById<TextView?>(ResourceIds.titleTextView)?.text == name }
        waitUntil("the library") { shown(activity) !== before && row() != null }
        row()!!.performClick()
        waitUntil("the series screen") { shown(activity).let { it is SeriesChaptersFragment && it !== before && it.view != null } }
        // The shared-image transition plays out, as it has by the time a user acts on the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return shown(activity) as SeriesChaptersFragment
    }

    /** Waits for a list screen of the given kind and gives its rows, all laid out. */
    fun <T> rows(activity: MainActivity, kind: Class<T>): List<View> {
        // The view is awaited too, because requireView() below throws without it.
        waitUntil(kind.simpleName) { kind.isInstance(shown(activity)) && shown(activity)!!.view != null }
        val recycler = shown(activity)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Exact sizes make the RecyclerView lay out rows down to 20000 px. Only laid-out children
        // are returned.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 20000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    fun chapterList(fragment: SeriesChaptersFragment): ListView = fragment.requireView().findViewById(ResourceIds.listView)

    /** Taps chapter [index] of the series screen's list (its row 0 is the header) and waits for the reader. */
    fun readChapter(activity: MainActivity, fragment: SeriesChaptersFragment, index: Int): ReadingFragment {
        // Position index + 1 skips the header row.
        chapterList(fragment).performItemClick(null, index + 1, 0)
        waitUntil("the reader") { (shown(activity) as? ReadingFragment)?.view != null }
        return shown(activity) as ReadingFragment
    }
}
