package unnamed

import java.util.Comparator

/**
 * Compares by each selector in turn; the first non-zero result decides.
 */
class MultiKeyComparator<T>(@JvmField vararg val selectors: UnaryFunction<T, Comparable<*>?>) :
    Comparator<T> {
    /**
     * Selector results are compared with compareValues, where null sorts before any non-null
     * value. With no selectors, every pair compares equal.
     */
    override fun compare(o1: T, o2: T): Int {
        var result = 0
        for (selector in selectors) {
            run {
                result = compareValues(selector(o1), selector(o2))
                // This returns from compare itself, not only from run.
                if (result != 0) return result
            }
        }
        return result
    }
}
