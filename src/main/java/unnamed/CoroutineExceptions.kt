/*
 * Reports an uncaught coroutine exception to each service-loaded CoroutineExceptionHandler, then
 * always to the current thread's uncaught-exception handler. The handlers are loaded once, when
 * the object is first used.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal object CoroutineExceptions {
    val handlers: List<CoroutineExceptionHandler>

    init {
        handlers = ServiceLoaders.loadExceptionHandlerIterator().asSequence().toList()
    }

    fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
        handlers.forEach {
            try {
                it.handleException(context, exception)
            } catch (t: Throwable) {
                // Use the specified handler, but if it fails, fall back to the default behavior
                val currentThread = Thread.currentThread()
                // If a handler rethrows the same exception, it is passed on as is. Any other
                // failure is wrapped, with the original exception attached as suppressed.
                val thrownException = if (exception !== t) {
                    RuntimeException("Exception while trying to handle coroutine exception", t).apply {
                        addSuppressed(exception)
                    }
                } else {
                    exception
                }
                currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, thrownException)
            }
        }

        // use the thread's handler
        val currentThread = Thread.currentThread()
        // This runs even when there are no handlers or all of them succeeded, so the thread
        // handler always sees the original exception.
        currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, exception)
    }
}
