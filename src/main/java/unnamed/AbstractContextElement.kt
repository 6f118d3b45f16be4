/*
 * Supplies a single-element coroutine context keyed by its own key: folding visits just this
 * element, removing its key leaves an empty context, and lookup and combining defer to the
 * interface defaults.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Base for [CoroutineContext.Element] implementations that only hold their key.
 */
internal abstract class AbstractContextElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element {
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(initial, this)

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? =
        super.get(key)

    /**
     * Any other key leaves this element unchanged.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
        if (this.key == key) EmptyCoroutineContext else this

    override fun plus(context: CoroutineContext): CoroutineContext =
        super.plus(context)
}
