/*
 * Context element, looked up under Key, that wraps continuations and is notified when wrapped ones
 * are released.
 */
package unnamed

interface ContinuationInterceptor : CoroutineContext.Element {
    companion object Key : CoroutineContext.ContextKey<ContinuationInterceptor>

    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    fun releaseInterceptedContinuation(continuation: Continuation<*>)

}
