/*
 * Fold step that, for each ThreadContextElement in fold order, takes the next saved value from the
 * ArgBuffer and passes it to that element's restoreThreadContext with the buffer's owner.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object RestoreStateFold : Function2<ArgBuffer, CoroutineContext.Element, ArgBuffer> {
    override fun invoke(state: ArgBuffer, element: CoroutineContext.Element): ArgBuffer {
        if (element is ThreadContextElement<*>) {
            // The index must start at 0, and elements must come in the same order in which
            // UpdateStateFold stored their values.
            val value = state.values[state.index++] as Any?
            @Suppress("UNCHECKED_CAST")
            (element as ThreadContextElement<Any?>).restoreThreadContext(state.owner, value)
        }
        return state
    }
}
