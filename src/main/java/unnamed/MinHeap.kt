/*
 * Keeps elements in an array ordered as a binary min-heap, and each element records the heap that
 * holds it and its current slot. add appends an element and sifts it up. removeAt moves the last
 * element into the gap and then sifts it up or down. Every move goes through swap, so each
 * element's index stays equal to its array position, and the smallest element by compareTo sits in
 * slot 0.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * Array-backed binary min-heap whose nodes keep track of their heap and index.
 */
open class MinHeap<T>
        where T : HeapNode,
              T : Comparable<T> {

    /**
     * Backing array, created on the first add. Slots from _size onward are always null, because
     * new arrays start empty, copies pad with nulls, and removeAt clears each slot it vacates.
     */
    var items: Array<T?>? = null
        private set

    /**
     * Number of stored elements, which is also the next free slot in items.
     */
    @Volatile
    private var _size: Int = 0

    companion object {
        init {
            // Fails early if `_size` cannot be updated atomically.
            AtomicIntegerFieldUpdater.newUpdater(MinHeap::class.java, "_size")
        }
    }

    /**
     * Claims the element for this heap before storing it. With debug assertions on, adding an
     * element that another heap already owns fails.
     */
    fun add(item: T) {
        if (DebugFlags.assertionsEnabled && item.owner != null) {
            throw AssertionError()
        }

        item.owner = this

        // Capacity starts at 4 and doubles when full, so the fifth add copies the elements into an
        // array of 8.
        var arr = items
        if (arr == null) {
            @Suppress("UNCHECKED_CAST")
            arr = arrayOfNulls<HeapNode>(4) as Array<T?>
            items = arr
        } else if (_size >= arr.size) {
            arr = arr.copyOf(_size * 2)
            items = arr
        }

        arr[_size++] = item
        item.index = _size - 1

        siftUp(_size - 1)
    }

    /**
     * Returns the smallest element. It returns null when nothing was ever added or when every
     * element has been removed, because slot 0 is null in both cases.
     */
    fun peek() = items?.get(0)

    /**
     * Moves the element at start upward while its parent compares greater, and stops on ties. For
     * a child at slot 5, the parent is slot (5-1)/2 = 2.
     */
    fun siftUp(start: Int) {
        var node = start

        while (node > 0) {
            val arr = items!!
            val parentIndex = (node - 1) / 2

            val parent = arr[parentIndex]!!
            val child = arr[node]!!

            if (parent <= child) return

            swap(node, parentIndex)

            node = parentIndex
        }
    }

    /**
     * Exchanges two slots and rewrites the index field of both elements, so each element's index
     * matches its position again.
     */
    fun swap(i: Int, j: Int) {
        val arr = items!!

        val a = arr[j]!!
        val b = arr[i]!!
        arr[i] = a
        arr[j] = b

        a.index = i
        b.index = j
    }

    /**
     * Removes and returns the element at index, which must be below the current size. Example:
     * removing slot 0 from [1, 3, 2] swaps it with slot 2 to give [2, 3, 1]. Then 2 stays in
     * place, because its only child left in the heap, 3, is not smaller.
     */
    fun removeAt(index: Int): T {
        var current = index

        if (DebugFlags.assertionsEnabled && _size <= 0) {
            throw AssertionError()
        }

        val arr = items!!
        val lastIndex = --_size

        // When the last slot is removed, no reordering is needed and only its slot is cleared
        // below.
        if (current < lastIndex) {
            swap(current, lastIndex)

            val parent = (current - 1) / 2
            // The moved element rises if it is smaller than its new parent. Otherwise it sinks,
            // each step swapping it with the smaller of its children.
            if (current > 0
                    && arr[current]!! < arr[parent]!!) {
                swap(current, parent)
                siftUp(parent)
            } else {
                while (true) {
                    var next = current * 2 + 1

                    // Slots at or beyond the reduced size are outside the heap, and this includes
                    // the removed element now parked at lastIndex.
                    if (next >= _size) break

                    if (next + 1 < _size
                            && arr[next + 1]!! < arr[next]!!) {
                        next += 1
                    }

                    if (arr[current]!! <= arr[next]!!) break

                    swap(current, next)

                    current = next
                }
            }
        }

        // Detaches the removed element by clearing its owner and setting its index to -1, so add
        // accepts it again without tripping the ownership assertion.
        val retval = arr[lastIndex]!!
        if (DebugFlags.assertionsEnabled && retval.owner !== this) {
            throw AssertionError()
        }
        retval.owner = null

        retval.index = -1

        arr[lastIndex] = null

        return retval
    }

}
