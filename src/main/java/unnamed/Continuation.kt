/*
 * Callback that receives a suspended computation's result, bound to a coroutine context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface Continuation<in T> {
    val context: CoroutineContext

    fun resumeWith(result: Any?)
}
