/*
 * Folds one element into a coroutine context and replaces any element with the same key; its
 * signature fits the accumulator of a fold over context elements.
 */
package unnamed

object CombineContexts : (CoroutineContext, CoroutineContext.Element) -> CoroutineContext {
    // Adds the element to the context, keeping a continuation interceptor as the last element
    override fun invoke(acc: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
        val minusKey = acc.minusKey(element.key)
        if (minusKey === EmptyContext) return element
        val interceptor = minusKey[ContinuationInterceptor]
                ?: return CombinedContext(minusKey, element)
        // Example: acc = A + Interceptor and element B give left = A, so the result is
        // CombinedContext(CombinedContext(A, B), Interceptor).
        val left = minusKey.minusKey(ContinuationInterceptor)
        return when {
            left === EmptyContext -> CombinedContext(element, interceptor)
            else -> CombinedContext(CombinedContext(left, element), interceptor)
        }
    }
}
