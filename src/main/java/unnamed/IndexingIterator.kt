/*
 * Pairs each element of the wrapped iterator with its zero-based index.
 */
package unnamed

class IndexingIterator<out T>(private val iterator: Iterator<T>) : Iterator<IndexedValue<T>> {

    private var index = 0
    override fun hasNext(): Boolean = iterator.hasNext()

    override fun next(): IndexedValue<T> {
        // A negative index means the Int counter overflowed.
        val index = this.index++
        if (index < 0) throwIndexOverflow()
        return IndexedValue(index, iterator.next())
    }
}
