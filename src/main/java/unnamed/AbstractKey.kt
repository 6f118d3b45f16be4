/*
 * Key for coroutine-context elements that collapses any chain of AbstractKey bases to one root
 * key, so isSubKey matches either itself or that root.
 */
package unnamed

abstract class AbstractKey<out B : CoroutineContext.Element, E : B>(
        baseKey: CoroutineContext.Key<B>,
        val transform: (CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    val baseKey: CoroutineContext.Key<*> = if (baseKey is AbstractKey<*, *>) baseKey.baseKey else baseKey
    fun isSubKey(key: CoroutineContext.Key<*>): Boolean = key === this || baseKey === key
    fun tryCast(element: CoroutineContext.Element): E? = transform(element)
}
