package unnamed

/**
 * A range of values of type `Int`.
 */
public class IntRange(start: Int, endInclusive: Int) : IntProgressionBase(start,endInclusive,1) {
    val endInclusive: Int get() = last
    val start: Int get() = first

    /**
     * All empty ranges are equal whatever their bounds, so (5..1) equals EMPTY.
     */
    override fun equals(other: Any?): Boolean = other is IntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)
    /**
     * Every empty range hashes to -1 to stay consistent with equals.
     */
    override fun hashCode(): Int = if (isEmpty()) -1 else (31 * first + last)
    override fun isEmpty(): Boolean = first > last

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
