/*
 * Lazily maps a source sequence: each call to iterator asks source for a new iterator, and
 * transform runs on one element only when next is called.
 */
package unnamed

class MappingSequence<T, R>(val source : Sequence<T>, val transform: UnaryFunction<T, R>
) : Sequence<R> {
    override fun iterator(): Iterator<R> = MappingIterator()

    inner class MappingIterator(): MutableIterator<R> {
        val sourceIterator = source.iterator()

        override fun hasNext(): Boolean = sourceIterator.hasNext()

        override fun next(): R {
            return transform(sourceIterator.next())
        }

        override fun remove() {
            // remove always throws, so this MutableIterator is read-only in practice.
            throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
