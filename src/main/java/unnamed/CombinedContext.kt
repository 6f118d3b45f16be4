/*
 * Stores a context as a left-leaning chain: each node holds one element plus, on its left,
 * everything added before it. Lookups walk from the newest element leftward. Fold visits elements
 * from oldest to newest. Removal rebuilds only the nodes above the removed element.
 */
package unnamed

import java.io.Serializable

public class CombinedContext(
        val left: CoroutineContext,
        val element: CoroutineContext.Element
) : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.ContextKey<E>): E? {
        // Walks the chain in a loop rather than by recursion; the innermost left is a plain
        // context and is asked directly.
        var cur: CombinedContext = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    /**
     * Folds the left side first, so elements come out oldest to newest; toString lists them in
     * that order.
     */
    override fun <R> fold(initial: R, operation: Function2<R, CoroutineContext.Element, R>): R =
            operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.ContextKey<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returning the same instance when nothing was removed lets the node above see by
            // identity that it need not rebuild.
            newLeft === left -> this
            newLeft === EmptyContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext =
            if (context === EmptyContext) this else context.fold(this, PlusOperation)

    /**
     * Counts this node's element and the innermost left as 2, plus one per further nested node;
     * for example, (a + b) + c gives 3.
     */
    fun size(): Int {
        var size = 2
        var cur = left
        while (cur is CombinedContext) {
            size++
            cur = cur.left
        }
        return size
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Equal when sizes match and every element of the other is found here by its key, whatever the
     * order.
     */
    override fun equals(other: Any?): Boolean = this === other || other is CombinedContext
            && other.size() == size() && other.contains(this)

    private operator fun contains(element: CoroutineContext.Element): Boolean = get(element.key) == element

    private fun contains(context: CombinedContext): Boolean {
        var cur: CombinedContext = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // The innermost left of a chain is taken to be a single element.
                return contains(next as CoroutineContext.Element)
            }
        }
    }

    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
