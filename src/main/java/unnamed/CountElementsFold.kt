/*
 * Fold step that counts the ThreadContextElements in a coroutine context: the result is 0 for
 * none, the element itself for one, and an Int count from two on.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object CountElementsFold : Function2<Any?, CoroutineContext.Element, Any?> {
    override fun invoke(acc: Any?, element: CoroutineContext.Element): Any? {
        if (element is ThreadContextElement<*>) {
            // A non-Int accumulator is the single element found so far, so it counts as 1; the
            // sequence runs 0, then the element, then 2, then 3.
            val c = acc as? Int ?: 1
            return if (c == 0) element else (c + 1)
        }
        return acc
    }
}
