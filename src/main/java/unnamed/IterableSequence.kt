/*
 * Views an Iterable as a Sequence, delegating each iterator() call to it.
 */
package unnamed

class IterableSequence(private val iterable: Iterable<Any>) : Sequence<Any> {

    override fun iterator(): Iterator<Any> {
        return iterable.iterator()
    }
}
