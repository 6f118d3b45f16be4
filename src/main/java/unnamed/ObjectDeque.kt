/*
 * Holds deque state: count, head index and a 16-slot starting array.
 */
package unnamed

open class ObjectDeque<E> {

    internal var size: Int = 0
    internal var head: Int = 0
    internal var elements: Array<Any?> = arrayOfNulls<Any?>(16)
}
