package unnamed

import net.pelnolin.ranobe.bean.ChapterBean

/**
 * Chapter and URL helpers. UrlHelperInstance is the same object under the name some callers use.
 */
object ChapterStore {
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
