/*
 * Value provider that always returns the empty coroutine context.
 */
package unnamed

object EmptyContextProvider : ValueProvider {
    override fun getValue(): CoroutineContext = EmptyContext
}
