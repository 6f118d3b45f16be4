/*
 * Sequence with no elements; every iteration uses the empty iterator.
 */
package unnamed

object EmptyIterable : Sequence<Nothing> {
    override fun iterator(): Iterator<Nothing> = EmptyIterator
}
