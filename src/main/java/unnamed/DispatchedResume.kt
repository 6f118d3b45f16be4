/*
 * Resumes a coroutine continuation with a value or an exception in three ways. A
 * DispatchedContinuation whose dispatcher needs dispatching stores the result in state, sets
 * resumeMode to 1 and dispatches itself. Otherwise an active thread-local event loop receives it
 * as a queued task. Failing both, the resume runs right away inside an unconfined event-loop
 * session, which then drains pending unconfined events. Any other continuation is resumed
 * directly.
 */
package unnamed

internal val UNDEFINED_MARKER = TextValue("UNDEFINED")

internal fun <T> Continuation<T>.resumeWithValue (value : T ) {
    if (this is DispatchedContinuation<T>) {
        val dispatcher = this.dispatcher
        val context = this.context
        if (dispatcher.isDispatchNeeded(context)) {
            state = value
            resumeMode = 1
            dispatcher.dispatch(context, this)
        } else {
            val handle = ThreadLocalEventLoop.currentEventLoop()
            if (handle.isActive) {
                state = value
                resumeMode = 1
                handle.enqueue(this)
            } else {
                // The loop's unconfined use count is raised for this inline run and lowered again
                // in the finally block, whether or not the resume throws.
                handle.incrementUseCount(unconfined = true)
                try {
                    val job = context[Job]
                    // A cancelled job receives its cancellation exception instead of the value.
                    if (job != null && !job.isActive) {
                        val cause = job.getCancellationException()
                        resumeWith(Result.failure(cause))
                    } else {
                        // The coroutine's thread context is installed around the resume and
                        // restored in finally, even if resume throws.
                        val oldValue = updateThreadContext(context, countOrElement)
                        try {
                            continuation.resume(value)
                        } finally {
                            restoreThreadContext(context, oldValue)
                        }
                    }
                    // Pending unconfined events are processed until processUnconfinedEvent reports
                    // none left.
                    while (true) {
                        if (!handle.processUnconfinedEvent()) break
                    }
                } catch (handled: Throwable) {
                    // Throwables from the resume or the draining go to handleException instead of
                    // reaching the caller.
                    handleException(handled, null)
                } finally {
                    handle.decrementUseCount(unconfined = true)
                }
            }
        }
    } else {
        resume(value)
    }
}

internal fun <T> Continuation<T>.resumeWithException (exception : Throwable ) {
    if (this is DispatchedContinuation<T>) {
        val context = continuation.context
        // The exception is wrapped as a CompletedExceptionally state, the same shape the dispatch
        // and queue branches store.
        val state = CompletedExceptionally(exception)
        if (dispatcher.isDispatchNeeded(context)) {
            this.state = CompletedExceptionally(exception)
            resumeMode = 1
            dispatcher.dispatch(context, this)
        } else {
            val handle = ThreadLocalEventLoop.currentEventLoop()
            if (handle.isActive) {
                this.state = state
                resumeMode = 1
                handle.enqueue(this)
            } else {
                handle.incrementUseCount(unconfined = true)
                try {
                    val job = context[Job]
                    if (job != null && !job.isActive) {
                        val cause = job.getCancellationException()
                        resumeWith(Result.failure(cause))
                    } else {
                        val oldValue = updateThreadContext(context, countOrElement)
                        try {
                            // The exception path uses resumeWithStackTrace rather than resume.
                            continuation.resumeWithStackTrace(exception)
                        } finally {
                            restoreThreadContext(context, oldValue)
                        }
                    }
                    while (true) {
                        if (!handle.processUnconfinedEvent()) break
                    }
                } catch (handled: Throwable) {
                    handleException(handled, null)
                } finally {
                    handle.decrementUseCount(unconfined = true)
                }
            }
        }
    } else {
        resumeWithStackTrace(exception)
    }
}
