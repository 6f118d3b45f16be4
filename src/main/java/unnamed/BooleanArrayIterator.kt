package unnamed

/**
 * An [Iterator] for an array of booleans.
 */
internal class BooleanArrayIterator(private val array: BooleanArray) : BooleanIterator() {
    private var index = 0

    override fun hasNext() = index < array.size

    override fun nextBoolean() = try { array[index++] } catch (e: ArrayIndexOutOfBoundsException) { index--; throw NoSuchElementException(e.message) }
}
