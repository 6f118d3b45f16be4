/*
 * Sorts ChapterBean items newest download first by comparing negated times; a missing date counts
 * as 0.
 */
package unnamed

import net.pelnolin.ranobe.bean.ChapterBean

class DownloadedDateComparator<T> : Comparator<T> {

    override fun compare(lhs: T, rhs: T): Int {
        val d1 = (lhs as ChapterBean).downloadedDate?.getTime() ?: 0L
        val d2 = (rhs as ChapterBean).downloadedDate?.getTime() ?: 0L

        return compareValues(-1 * d1, -1 * d2)
    }

}
