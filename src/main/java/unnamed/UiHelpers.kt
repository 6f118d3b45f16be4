package unnamed

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import java.util.Locale

/**
 * Hides the status and navigation bars; a swipe from the edge shows them for a moment. Called with
 * null when the screen is built, and with the window's focus when it changes: losing focus (to a
 * dialog) leaves the bars as they are.
 */
fun setImmersiveMode(activity: Activity, hasFocus: Boolean?) {
    // null and true both go on to hide the bars.
    if (hasFocus == false) return
    val window = activity.window
    // Lets the content draw under the bars, so the layout does not shift when they hide and come
    // back.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    WindowCompat.getInsetsController(window, window.decorView).apply {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}

/** A byte count for people: "512 B", "1.5 KB", "20.3 MB", "1.2 GB". */
fun formatBytes(bytes: Long): String {
    // Negative counts also land here; -5 gives "-5 B".
    if (bytes < 1024) return "$bytes B"
    var value = bytes / 1024.0
    for (unit in listOf("KB", "MB", "GB")) {
        // 1536 gives "1.5 KB". GB is the last unit, so 2 TB shows as "2048.0 GB". Locale.US keeps
        // the decimal point a dot.
        if (value < 1024 || unit == "GB") return String.format(Locale.US, "%.1f %s", value, unit)
        value /= 1024
    }
    return "$bytes B"
}
