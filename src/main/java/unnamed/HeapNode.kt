/*
 * Holds the MinHeap an entry belongs to and its index there.
 */
package unnamed

interface HeapNode {
    var owner: MinHeap<*>?
    var index: Int
}
