package unnamed

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import net.pelnolin.ranobe.bean.ChapterBean

/** Chapter and URL helpers. */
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

    /**
     * Splits an id into alternating runs of digits and non-digits, so "ch10a" gives "ch", "10",
     * "a".
     */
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
                // Digit runs compare as BigInteger, so runs longer than a Long still compare;
                // "007" and "7" count as equal.
                l.toBigInteger().compareTo(r.toBigInteger())
            } else {
                // A digit run against a text run compares as strings, so "1" sorts before "a".
                l.compareTo(r)
            }
            if (c != 0) return@Comparator c
        }
        // When every shared run is equal, the id with fewer runs comes first, so "ch" sorts before
        // "ch1".
        left.size - right.size
    }

    /**
     * Sorts the chapters in place in the natural order of their ids. A null list does nothing.
     */
    fun sortNatural(chapters: MutableList<ChapterBean>?) {
        chapters?.sortWith(compareBy(naturalOrder) { it.id })
    }

    /**
     * Part [index] of the URL, where part 0 is the host and parts 1, 2, ... are the non-empty path
     * segments, so for "https://host/novel/abc/ch-1" part 2 is "abc". Query and fragment are
     * ignored; a relative URL has an empty host. Null when there is no such part.
     */
    fun extractId(url: String?, index: Int): String? {
        if (url == null) return null
        val rest = url.substringAfter("://", "")
        val host = if (url.contains("://")) rest.substringBefore('/') else ""
        val path = if (url.contains("://")) rest.substringAfter('/', "") else url
        val parts = listOf(host) + path.substringBefore('?').substringBefore('#').split('/').filter { it.isNotEmpty() }
        return parts.getOrNull(index)
    }

    /** The link resolved against the base URL; null when either is missing or malformed. */
    fun resolve(base: java.net.URL?, link: String?): String? {
        if (base == null || link == null) return null
        return try { java.net.URL(base, link).toString() } catch (e: java.net.MalformedURLException) { null }
    }
    /**
     * A malformed base makes the result null; the link is never resolved on its own.
     */
    fun resolve(base: String?, link: String?): String? = resolve(resolve(base)?.let { java.net.URL(it) }, link)

    /** The URL as it is when it is a well-formed absolute URL, else null. */
    fun resolve(url: String?): String? {
        if (url == null) return null
        return try { java.net.URL(url).toString() } catch (e: java.net.MalformedURLException) { null }
    }
}

