package net.pelnolin.ranobe

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.navigation.NavigationView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import sites.StandInSites
import unnamed.ReaderApp

/**
 * The start command (see README): starts the stand-in sites, launches the app from the manifest's
 * launcher intent, prints what the first screen shows and writes a PNG of it to
 * target/start-screen.png. Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The sites start before the launch, as the first screen reads its catalogue from them.
        StandInSites.start()
        val activity = ReaderApp.launch()
        val content = activity.findViewById<ViewGroup>(R.id.content_frame)
        // The catalogue is read off the main thread; wait until its rows are on screen.
        ReaderApp.waitUntil("the first screen") { texts(content).isNotEmpty() }

        println("== Title: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        println("== Drawer:")
        // Only one level of submenus is read, and a hidden item's sub-items are still listed.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.isVisible) println("   " + item.title + if (item.isEnabled) "" else " (disabled)")
            item.subMenu?.let { sub ->
                for (j in 0 until sub.size()) sub.getItem(j).takeIf { it.isVisible }?.let {
                    println("   " + it.title + if (it.isEnabled) "" else " (disabled)")
                }
            }
        }
        println("== Screen:")
        texts(content).forEach { println("   $it") }

        val root = activity.window.decorView
        // createBitmap rejects a zero width or height, so a window that has not been laid out
        // still gives a 1x1 picture.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder is not created
        // here.
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Picture: " + png.absolutePath)
    }

    /**
     * Depth-first, skipping any subtree that is not VISIBLE and any blank text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
