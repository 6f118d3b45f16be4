/*
 * Static helpers callable from Java that clamp an Int, build a half-open IntRange, and cap a Long.
 */
package unnamed

public open class IntRangeFactory: RangesBase() {
    companion object {
        @JvmStatic
        fun coerceIn(value: Int, minimumValue: Int, maximumValue: Int): Int {
            // For example coerceIn(15, 0, 10) gives 10 and coerceIn(-3, 0, 10) gives 0. A minimum
            // above the maximum throws.
            if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
            if (value < minimumValue) return minimumValue
            if (value > maximumValue) return maximumValue
            return value
        }

        @JvmStatic
        fun until(start: Int, endExclusive: Int) : IntRange {
            // For example until(2, 5) gives 2..4. An end of Int.MIN_VALUE returns EMPTY because
            // endExclusive - 1 would overflow.
            if (endExclusive <= Int.MIN_VALUE) return IntRange.EMPTY
            return IntRange(start, endExclusive - 1)
        }

        @JvmStatic
        fun Long.coerceAtMost(maximumValue: Long): Long {
            return if (this > maximumValue) maximumValue else this
        }
    }
}
