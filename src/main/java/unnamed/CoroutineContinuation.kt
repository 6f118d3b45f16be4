/*
 * Adds context handling and cached interception to a BaseContinuation. The context comes from the
 * constructor or from the completion's context. intercepted() asks the context's
 * ContinuationInterceptor once and caches the result. releaseIntercepted() hands a wrapped
 * continuation back to that interceptor and then marks the cache as released.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class CoroutineContinuation(
    completion: Continuation<Any?>?,
    private val _context: CoroutineContext?
) : BaseContinuation(completion) {

    constructor(completion: Continuation<Any?>?) : this(completion, completion?.context)

    override val context: CoroutineContext
        get() = _context!!

    // Intercepted version of this continuation:
    @Transient
    private var intercepted: Continuation<Any?>? = null

    fun intercepted(): Continuation<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]?.interceptContinuation(this) ?: this)
                .also { intercepted = it }

    override fun releaseIntercepted() {
        intercepted?.let {
            if (it !== this) context[ContinuationInterceptor]!!.releaseInterceptedContinuation(it)
        }
        intercepted = ReleasedContinuation
    }
}
