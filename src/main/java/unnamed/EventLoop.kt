/*
 * Counts the loop's users in one Long and runs dispatched tasks from a growable ring buffer in
 * arrival order. When decrementUseCount brings the count back to zero on a loop that had a
 * non-unconfined user, it shuts that loop down.
 */
package unnamed

/**
 * Event loop base that counts its users and runs queued unconfined tasks.
 */
abstract class EventLoop : DispatcherBase() {
    /**
     * Unconfined users add 2^32 and others add 1, so each kind is counted in its own 32-bit half,
     * e.g. two unconfined and one other give 8_589_934_593.
     */
    var useCount: Long = 0
    var isShared = false

    // Queued tasks, run first in first out by processNextEvent
    var queue: ObjectDeque<DispatchTask<*>>? = null

    /**
     * True only while an unconfined user is counted; other users alone stay below 2^32.
     */
    val isActive: Boolean
        get() = useCount >= useCountDelta(true)

    /**
     * Appends [task] to the queue, doubling the queue's storage when it is full.
     */
    fun dispatch(task: DispatchTask<*>) {
        var queue = this.queue
        if (queue == null) {
            queue = ObjectDeque()
            this.queue = queue
        }
        val elements = queue.elements
        val tail = queue.tail
        elements[tail] = task
        // Masking by size - 1 wraps the index, which needs a power-of-two array size.
        queue.tail = (elements.size - 1) and (tail + 1)
        if (queue.tail == queue.head) {
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(newElements, startIndex = queue.head)
            val current = queue.elements
            // Full buffer: with size 8 and head 3, slots 3..7 move to 0..4 and slots 0..2 to 5..7
            // of the 16-slot array, so head becomes 0 and tail 8.
            current.copyInto(newElements, current.size - queue.head, endIndex = queue.head)
            queue.elements = newElements
            queue.head = 0
            queue.tail = size
        }
    }

    /**
     * Runs the first queued task, if any.
     *
     * @return `true` if a task was run
     */
    fun processNextEvent(): Boolean {
        val queue = queue ?: return false
        var task: DispatchTask<*>? = null
        val head = queue.head
        if (head != queue.tail) {
            val elements = queue.elements
            val element = elements[head]
            elements[head] = null
            queue.head = (head + 1) and (elements.size - 1)
            task = element as DispatchTask<*>
        }
        if (task != null) {
            task.run()
            return true
        }
        return false
    }

    fun decrementUseCount(unconfined: Boolean) {
        useCount -= useCountDelta(unconfined)
        if (useCount > 0L) return
        if (ASSERTIONS_ENABLED && useCount != 0L) throw AssertionError()
        if (!isShared) return
        // The loop was shared: shut it down
        val loop = this as EventLoopImpl
        ThreadLocalLoop.ref.set(null)
        loop.isCompleted = true
        if (ASSERTIONS_ENABLED && !loop.isCompleted) throw AssertionError()
        // Retries when another thread changes _queue meanwhile: no queue becomes CLOSED_EMPTY, a
        // queue is closed, and a lone task moves into a new 8-slot queue.
        while (true) {
            val pending = loop._queue
            if (pending == null) {
                if (!EventLoopImpl.queueUpdater.compareAndSet(loop, null, CLOSED_EMPTY)) continue
            } else if (pending is TaskQueueCore<*>) {
                pending.close()
            } else if (pending !== CLOSED_EMPTY) {
                val newQueue = TaskQueueCore<Runnable>(8, true)
                newQueue.addLast(pending as Runnable)
                if (!EventLoopImpl.queueUpdater.compareAndSet(loop, pending, newQueue)) continue
            }
            break
        }
        while (loop.runNextEvent() <= 0L) {
        }
        val now = System.nanoTime()
        while (true) {
            val delayed = loop._delayed as EventLoopImpl.DelayedQueue? ?: return
            // Takes the first delayed task under the queue's lock and reschedules it against the
            // same now, until the queue is empty or absent.
            val node = synchronized(delayed) {
                if (delayed._size > 0) delayed.removeAt(0) else null
            }
            val delayedTask = node as EventLoopImpl.DelayedTask? ?: break
            loop.reschedule(now, delayedTask)
        }
    }

    fun incrementUseCount(unconfined: Boolean) {
        useCount += useCountDelta(unconfined)
        if (!unconfined) isShared = true
    }

    fun useCountDelta(unconfined: Boolean) = if (unconfined) 4_294_967_296L else 1L
}
