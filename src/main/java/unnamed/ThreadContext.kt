/*
 * Saves and restores thread-local state for every ThreadContextElement in a coroutine context.
 * updateThreadContext uses the count from countElements, or a count or element passed in. It
 * returns NO_THREAD_ELEMENTS for none, the single element's old value for one, or an ArgBuffer of
 * each element's old value in fold order. restoreThreadContext must receive that result with the
 * same context, and it undoes the changes in the same order.
 */
package unnamed

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Marker for a context with no thread elements, compared only by identity.
 */
internal val NO_THREAD_ELEMENTS = Nc("ZERO")

internal val countElements: (Any?, CoroutineContext.Element) -> Any? = CountElementsFold

internal val findUpdatableElement: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? = FindUpdatableFold

internal val updateState: (ArgBuffer, CoroutineContext.Element) -> ArgBuffer = UpdateStateFold

internal val restoreState: (ArgBuffer, CoroutineContext.Element) -> ArgBuffer = RestoreStateFold

fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    // nothing was saved when the context had no thread elements
    if (oldState === NO_THREAD_ELEMENTS) return
    when (oldState) {
        is ArgBuffer -> {
            // Reading starts again from the first slot, in the order that updateState filled them.
            oldState.index = 0
            context.fold(oldState, restoreState)
        }
        else -> {
            @Suppress("UNCHECKED_CAST")
            val element = context.fold(null, findUpdatableElement) as ThreadContextElement<Any?>
            element.restoreThreadContext(context, oldState)
        }
    }
}

fun threadContextSize(context: CoroutineContext): Any {
    // The fold starts at 0, and its result is an Int or the single element, never null.
    return context.fold(0, countElements)!!
}

fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    // Sic: ===, instead of equals
    val oState = oldState ?: threadContextSize(context)
    @Suppress("UNCHECKED_CAST")
    return when {
        oState === 0 -> NO_THREAD_ELEMENTS
        // Counts from countElements are 2 or more here; the buffer is sized to the count and
        // filled by updateState.
        oState is Int -> context.fold(ArgBuffer(context, oState), updateState)
        else -> (oState as ThreadContextElement<Any?>).updateThreadContext(context)
    }
}
