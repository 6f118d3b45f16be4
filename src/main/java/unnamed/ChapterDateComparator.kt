/*
 * Orders chapters by download date, newest first, by comparing negated times. A chapter with no
 * date counts as zero, so it sorts after every dated one.
 */
package unnamed

import net.pelnolin.ranobe.bean.ChapterBean
import java.util.Comparator

class ChapterDateComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues(
            (-1L * ((o as ChapterBean).downloadedDate?.time ?: 0L)),
            (-1L * ((o1 as ChapterBean).downloadedDate?.time ?: 0L))
        )
    }
}
