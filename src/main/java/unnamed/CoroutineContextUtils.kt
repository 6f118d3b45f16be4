/*
 * Reads the scheduler switch from a system property and builds coroutine contexts:
 * newCoroutineContext adds ctx to the provider's value, tags it with the next idCounter value when
 * debug is on, and appends the default dispatcher unless the result already has a
 * ContinuationInterceptor or is that dispatcher; coroutineName formats such a tag as a label.
 */
package unnamed

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

internal object CoroutineContextUtils {

    /**
     * Whether the scheduler is enabled; -Dkotlinx.coroutines.scheduler=off turns it off.
     */
    @JvmField
    val schedulerEnabled = when (val value = systemProp("kotlinx.coroutines.scheduler")) {
        // default
        "on", "", null -> true
        // explicitly turned off
        "off" -> false
        else -> error(
            "System property 'kotlinx.coroutines.scheduler' has unrecognized value '$value'"
        )
    }

    fun coroutineName(context: CoroutineContext): String? {
        if (!debug) return null
        val coroutineId = context[CoroutineId] ?: return null
        val coroutineName = context[ResourceCoroutineName]?.name ?: "coroutine"
        // For example, a context named "loader" with id 7 yields "loader#7", and one with only an
        // id yields "coroutine#7".
        return "$coroutineName#${coroutineId.id}"
    }

    fun newCoroutineContext(context: ValueProvider, ctx: CoroutineContext): CoroutineContext {
        val combined = context.value + ctx
        val withId = if (debug) combined + CoroutineId(idCounter.incrementAndGet()) else combined
        return if (combined !== Dispatchers.defaultDispatcher && combined[ContinuationInterceptor] == null)
            withId + Dispatchers.defaultDispatcher else withId
    }
}
