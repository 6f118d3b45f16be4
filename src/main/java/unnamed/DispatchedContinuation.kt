/*
 * Coroutine that completes by resuming a wrapped continuation with its own final state.
 * afterCompletionInternal turns that state into a success or a failure and picks how to resume
 * from a numeric mode. The default mode is 2, which resumes the continuation directly in the
 * current call. The class reports itself as scoped and exposes the wrapped continuation, cast to
 * StackFrame, as its caller frame.
 */
package unnamed

open class DispatchedContinuation<in T>(
    context: CoroutineContext,
    @JvmField val continuation: Continuation<T>
) : AbstractCoroutine<T>(context, true), StackFrame {

    final override fun getCallerFrame(): StackFrame? = continuation as StackFrame?

    final override fun getStackTraceElement(): StackTraceElement? = null

    final override val isScopedCoroutine: Boolean
        get() = true

    override val defaultResumeMode: Int
        get() = 2

    // Hands the final state to the wrapped continuation, resumed the way the mode asks for
    @Suppress("UNCHECKED_CAST")
    override fun afterCompletionInternal(state: Any?, mode: Int) {
        // A HandledException state means the coroutine failed, and its cause is what the
        // continuation receives.
        if (state is HandledException) {
            var cause = state.cause
            // Mode 4 resumes nothing, so stack-trace recovery is skipped for it.
            if (mode != 4)
                cause = recoverStackTrace(cause, continuation)
            // Modes 0 and 1 resume through the intercepted continuation, so its dispatcher picks
            // the thread, and mode 1 takes the cancellable path.
            when (mode) {
                0 -> continuation.intercepted().resumeWith(Result.failure(cause))
                1 -> continuation.intercepted().resumeCancellableWithException(cause)
                2 -> continuation.resumeWith(Result.failure(cause))
                // The continuation's thread context is installed around the resume and restored in
                // finally even if resumeWith throws.
                3 -> {
                    val context = continuation.context
                    val oldValue = updateThreadContext(context, null)
                    try {
                        continuation.resumeWith(Result.failure(cause))
                    } finally {
                        restoreThreadContext(context, oldValue)
                    }
                }
                // Mode 4 leaves the continuation unresumed.
                4 -> {
                }
                else -> error("Invalid mode $mode")
            }
        } else {
            // Any other state is taken as the result and cast to T unchecked, and the same mode
            // table applies.
            when (mode) {
                0 -> continuation.intercepted().resumeWith(Result.success(state as T))
                1 -> continuation.intercepted().resumeCancellable(state as T)
                2 -> continuation.resumeWith(Result.success(state as T))
                3 -> {
                    val context = continuation.context
                    val oldValue = updateThreadContext(context, null)
                    try {
                        continuation.resumeWith(Result.success(state as T))
                    } finally {
                        restoreThreadContext(context, oldValue)
                    }
                }
                4 -> {
                }
                else -> error("Invalid mode $mode")
            }
        }
    }
}
