/*
 * A DispatchedContinuation that passes its context and continuation through and whose
 * getResumeMode always returns 3.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class ImmediateContinuation<T>(
    context: CoroutineContext,
    continuation: Continuation<T>
) : DispatchedContinuation<T>(context, continuation) {
    override fun getResumeMode(): Int = 3
}
