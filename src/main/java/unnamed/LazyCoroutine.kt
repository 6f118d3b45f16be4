/*
 * Runs its suspend block once on start; the block is cleared before launching, so a second start
 * fails with Already started.
 */
package unnamed

class LazyCoroutine(context: ExecutionContext, var block: (suspend ValueProvider.() -> Unit)?) : ErrorLoggingTask(context, false) {

    override fun start() {
        val block = this.block
        checkNotNull(block) { "Already started" }
        this.block = null
        block.startCancellable(this, this)
    }
}
