/*
 * Sorts series so that names starting with a non-letter, such as "7 Seeds", come before names
 * starting with a letter, and the collator orders names within each group.
 */
package unnamed

import java.text.Collator
import net.pelnolin.ranobe.bean.SeriesBean

class SeriesNameComparator(private val collator : Collator) : Comparator<SeriesBean> {
    override fun compare(first: SeriesBean, second: SeriesBean): Int {
        // An empty name makes name[0] throw.
        val firstNonChar = !first.name[0].isLetter()
        val secondNonChar = !second.name[0].isLetter()
        return when  {
            firstNonChar && !secondNonChar -> -1
            !firstNonChar && secondNonChar -> 1
            else -> collator.compare(first.name, second.name)
        }
    }
}
