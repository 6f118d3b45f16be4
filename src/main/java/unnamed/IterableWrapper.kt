/*
 * Sequence over an existing iterator; every iterator() call returns that same iterator, so it can
 * be walked once.
 */
package unnamed

class IterableWrapper<T>(val source:Iterator<T>):Sequence<T> {
    override fun iterator(): Iterator<T> {
        return source
    }
}
