/*
 * Any type with this iterator operator can be walked by a for loop.
 */
package unnamed

public interface Sequence<out T> {
    public operator fun iterator(): Iterator<T>
}
