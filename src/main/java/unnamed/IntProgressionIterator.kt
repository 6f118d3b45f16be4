package unnamed

import java.util.NoSuchElementException

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, val end: Int, val step: Int): IntIteratorBase() {
    /**
     * An empty progression, such as first 5, end 1, step 1, starts inactive.
     */
    private var active: Boolean = if (step > 0) first <= end else first >= end
    private var next: Int = if (active) first else end

    override fun hasNext(): Boolean = active

    override fun nextInt(): Int {
        val ret = next
        // Stops on reaching end exactly, so end must be reachable from first in whole steps.
        if (ret == end) {
            if (!active) throw NoSuchElementException()
            active = false
        }
        else {
            next += step
        }
        return ret
    }
}
