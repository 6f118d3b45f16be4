package unnamed

/**
 * No-op implementation of [Disposable] and [ChildCancellationHandle].
 */
object NonDisposableHandle : Disposable, ChildCancellationHandle {
    override fun dispose() {}
    /**
     * Returns false, so a child's cancellation is never taken up through this handle.
     */
    override fun childCancelled(cause: Throwable): Boolean = false
    override fun toString(): String = "NonDisposableHandle"
}
