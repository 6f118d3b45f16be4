/*
 * Orders series beans by name ignoring case, casting each element to SeriesBean whatever T is.
 */
package unnamed

import net.pelnolin.ranobe.bean.SeriesBean

class TitleComparator<T> : Comparator<T> {
    override fun compare(bean1: T, bean2: T): Int {
        val bean1b = bean1 as SeriesBean
        val bean2b = bean2 as SeriesBean
        val cmp1 = bean1b.name.lowercase()
        val cmp2 = bean2b.name.lowercase()
        return compareValues(cmp1, cmp2)
    }
}
