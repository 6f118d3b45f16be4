/*
 * Fold step that keeps the first ThreadContextElement met in a coroutine context and ignores every
 * later one; the result is null when there is none.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object FindUpdatableFold : Function2<ThreadContextElement<*>?, CoroutineContext.Element, ThreadContextElement<*>?> {
    override fun invoke(state: ThreadContextElement<*>?, element: CoroutineContext.Element): ThreadContextElement<*>? =
        state ?: element as? ThreadContextElement<*>
}
