package unnamed

/**
 * Returns the element at the given [index] or throws an [IndexOutOfBoundsException] if there is none.
 */
public fun <T> elementAt(sequence: Sequence<T>, index: Int): T {
    val defaultValue = { _: Int ->
        throw IndexOutOfBoundsException("Sequence doesn't contain element at index $index.")
    }
    // A negative index is rejected before iterating, so an infinite sequence is never walked for
    // it.
    if (index < 0) return defaultValue(index)
    var count = 0
    val iterator = sequence.iterator()
    while (iterator.hasNext()) {
        val element = iterator.next()
        // The post-increment compares before counting, so index 2 matches the third element.
        if (index == count++) return element
    }
    return defaultValue(index)
}

/**
 * Returns a sequence containing only elements matching the given [predicate].
 */
public fun <T> filter(sequence: Sequence<T>, predicate: (T) -> Boolean): Sequence<T> {
    return FilteringSequence(sequence, true, predicate)
}

/**
 * Appends the string from all the elements separated using [separator] and using the given [prefix] and [postfix] if supplied.
 *
 * If the collection could be huge, you can specify a non-negative value of [limit], in which case only the first [limit]
 * elements will be appended, followed by the [truncated] string (which defaults to "...").
 */
public fun <T> Sequence<T>.joinToString(separator: CharSequence = ", ", prefix: CharSequence = "", postfix: CharSequence = "", limit: Int = -1, truncated: CharSequence = "...", transform: ((T) -> CharSequence)? = null): String {
    val buffer = StringBuilder()
    buffer.append(prefix)
    var count = 0
    val iterator = iterator()
    while (iterator.hasNext()) {
        val element = iterator.next()
        // The separator is added before the limit check. With limit 2 and a, b, c the result is
        // "a, b, ...".
        if (++count > 1) buffer.append(separator)
        if (limit >= 0 && count > limit) break
        appendElement(buffer, element, transform)
    }
    if (limit >= 0 && count > limit) buffer.append(truncated)
    buffer.append(postfix)
    return buffer.toString()
}

/**
 * Returns a [List] containing all elements.
 */
public fun <T> toList(sequence: Sequence<T>): List<T> {
    val list = ArrayList<T>()
    val iterator = sequence.iterator()
    while (iterator.hasNext()) {
        list.add(iterator.next())
    }
    return list.optimizeReadOnlyList()
}
