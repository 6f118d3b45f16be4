package unnamed

import java.util.LinkedHashMap

/**
 * Returns a new [HashMap] populated with the given [pairs].
 */
public fun <K, V> hashMapOf(vararg pairs: NamedPair<K, V>): HashMap<K, V> = HashMap<K, V>(mapCapacity(pairs.size)).apply { putAll(pairs) }

/**
 * Returns a new read-only [Map] populated with the given [pairs].
 */
public fun <K, V> mapOf(vararg pairs: NamedPair<K, V>): Map<K, V> = if (pairs.size > 0) LinkedHashMap<K, V>(mapCapacity(pairs.size)).apply { putAll(pairs) } else emptyMap()

/**
 * Puts all the given [pairs] into this map.
 */
public fun <K, V> MutableMap<in K, in V>.putAll(pairs: Array<out NamedPair<K, V>>) {
    // Later pairs with an equal key overwrite earlier values, so the last one wins.
    for ((key, value) in pairs) {
        put(key, value)
    }
}

/**
 * Populates and returns the [destination] mutable map with associations
 * from the given pairs, where the first component is used as a key and the second as a value.
 */
public fun <K, V, M: MutableMap<in K, in V>> Iterable<NamedPair<K, V>>.toMap(destination: M): M = destination.apply { for ((key, value) in this@toMap) put(key, value) }

/**
 * Returns a [Map] containing key-value pairs provided by this [Iterable] object.
 *
 * Elements of the original collection are iterated in order,
 * so that the first value is overwritten if a later entry has the same key.
 */
public fun <K, V> Iterable<NamedPair<K, V>>.toMap(): Map<K, V> {
    // An iterable that is not a Collection has no size: its pairs go into a plain LinkedHashMap.
    val collection = this as? Collection<NamedPair<K, V>> ?: return toMap(LinkedHashMap<K, V>())
    when (collection.size) {
        0 -> return emptyMap()
        // A single pair goes through mapOf, which wraps it in a sized LinkedHashMap.
        1 -> return mapOf(collection.first())
        else -> return toMap(LinkedHashMap<K, V>(mapCapacity(collection.size)))
    }
}
