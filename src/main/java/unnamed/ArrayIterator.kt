/*
 * Walks an array front to back through the shared index field and refuses removal, so it acts as a
 * read-only iterator.
 */
package unnamed

internal class ArrayIterator<T>(private val array: Array<T>) : MutableIterator<T> {
    @JvmField internal var index = 0

    override fun hasNext() = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        }
        catch (e: ArrayIndexOutOfBoundsException) {
            // This undoes the increment, so index stays at array.size after a failed read.
            index--
            throw NoSuchElementException(e.message)
        }
    }

    override fun remove(): Unit = throw UnsupportedOperationException("Operation is not supported for read-only collection")
}
