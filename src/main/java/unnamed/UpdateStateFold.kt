/*
 * Fold step that calls updateThreadContext on each ThreadContextElement with the buffer's owner
 * context and stores each returned old value in the next buffer slot, in fold order.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal object UpdateStateFold : Function2<ArgBuffer, CoroutineContext.Element, ArgBuffer> {
    override fun invoke(state: ArgBuffer, element: CoroutineContext.Element): ArgBuffer {
        if (element is ThreadContextElement<*>) {
            val oldValue = element.updateThreadContext(state.owner)
            state.values[state.index++] = oldValue
        }
        return state
    }
}
