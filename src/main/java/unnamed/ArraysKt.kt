package unnamed

import java.util.NoSuchElementException

/**
 * Returns `true` if element is found in the array.
 */
operator fun <T> Array<out T>.contains(element: T): Boolean {
    return indexOf(element) >= 0
}

/**
 * Returns first index of [element], or -1 if the array does not contain element.
 */
fun <T> Array<out T>.indexOf(element: T): Int {
    // Null is matched by identity, so equals is never called on null.
    if (element == null) {
        for (index in indices)
            if (this[index] == null) return index
    } else {
        for (index in indices)
            if (element == this[index]) return index
    }
    return -1
}

/**
 * Returns the single character from this array if its length is 1.
 *
 * @throws NoSuchElementException when array is empty.
 * @throws IllegalArgumentException when array has more than one character.
 */
fun CharArray.single(): Char = when (size) {
    0 -> throw NoSuchElementException("Array is empty.")
    1 -> this[0]
    else -> throw IllegalArgumentException("Array has more than one element.")
}

/**
 * Returns a range of typed array elements.
 * @param indices The range of elements to retrieve.
 */
fun <T> Array<out T>.sliceArray(indices: IntRange): Array<T> {
    // An empty range gives an empty array even when start lies outside the array.
    if (indices.isEmpty()) return copyOfRange(0, 0)
    return copyOfRange(indices.start, indices.endInclusive + 1)
}

fun <T> Array<out T>.toList(): List<T> {
    // Sizes 0 and 1 return immutable lists; larger arrays are copied into a mutable list.
    return when (size) {
        0 -> emptyList()
        1 -> listOf(this[0])
        else -> this.toMutableList()
    }
}

/**
 * Returns `true` if element is found in the array.
 */
operator fun IntArray.contains(element: Int): Boolean {
    for (item in this) if (element == item) return true
    return false
}
