package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

public interface Job : CoroutineContext.Element {
    /**
     * Key for [Job] instance in the coroutine context.
     */
    public companion object Key : CoroutineContext.Key<Job> {
        /**
         * Touching the companion here forces its class to load when Key is first used.
         */
        init {
            // makes sure the exception handler class is initialized ahead of time
            CoroutineExceptionHandler
        }
    }


    /**
     * Returns `true` if this job is active.
     */
    public val isActive: Boolean

    /**
     * Returns `true` when this job has completed.
     */
    public val isCompleted: Boolean


    /**
     * Cancels this job with an optional cancellation [cause].
     *
     * @param cause the cause of cancellation
     */
    public fun cancel(cause: CancellationException?)
    /**
     * Returns the exception describing why this job is cancelling or was cancelled.
     */
    public fun getCancellationException(): CancellationException

    /**
     * Registers [handler] to be invoked on completion of this job.
     */
    public fun invokeOnCompletion(
        onCancelling: Boolean,
        invokeImmediately: Boolean,
        handler: CompletionHandler
    ): DisposableHandle

    /**
     * Links child to this job and returns a handle for that link.
     */
    public fun attachChild(child: ChildJob): ChildHandle
}
