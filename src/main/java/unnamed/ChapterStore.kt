package unnamed

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import net.pelnolin.ranobe.bean.ChapterBean

/** The message helper under the names some callers use (see ChapterStore.showMessage). */
object Messages {
    fun show(activity: Activity, res: Int, vararg args: Any) = ChapterStore.showMessage(activity, res, args)
}

object ErrorReporter {
    fun appendError(activity: Activity, res: Int) = ChapterStore.showMessage(activity, res)
}

object Notifier {
    fun show(activity: Activity, res: Int) = ChapterStore.showMessage(activity, res)
}

/**
 * Chapter and URL helpers. UrlHelperInstance is the same object under the name some callers use.
 */
object ChapterStore {
    /**
     * Shows the string res, formatted with args, in a snackbar at the bottom of the activity; with
     * an action, the snackbar offers it as "Open".
     */
    fun showMessage(activity: Activity, res: Int, args: Array<out Any> = emptyArray(), action: (() -> Unit)? = null) {
        val snackbar = Snackbar.make(activity.findViewById<View>(android.R.id.content), activity.getString(res, *args), Snackbar.LENGTH_LONG)
        if (action != null) snackbar.setAction("Open") { action() }
        snackbar.show()
    }

    /** The message helper as ChapterListLoader calls it. */
    fun UrlHelperInstance(activity: Activity, res: Int) = showMessage(activity, res)

    private val numberOrText = Regex("\\d+|\\D+")

    /**
     * Compares two chapter ids with every run of digits taken as a number, so "9" comes before
     * "10".
     */
    val naturalOrder = Comparator<String> { a, b ->
        val left = numberOrText.findAll(a).map { it.value }.toList()
        val right = numberOrText.findAll(b).map { it.value }.toList()
        for (i in 0 until minOf(left.size, right.size)) {
            val l = left[i]
            val r = right[i]
            val c = if (l[0].isDigit() && r[0].isDigit()) {
                l.toBigInteger().compareTo(r.toBigInteger())
            } else {
                l.compareTo(r)
            }
            if (c != 0) return@Comparator c
        }
        left.size - right.size
    }

    /**
     * Sorts the chapters in place in the natural order of their ids. A null list does nothing.
     */
    fun sortNatural(chapters: MutableList<ChapterBean>?) {
        chapters?.sortWith(compareBy(naturalOrder) { it.id })
    }

    fun sortChapters(chapters: MutableList<ChapterBean>?) = sortNatural(chapters)
}

typealias UrlHelperInstance = ChapterStore
