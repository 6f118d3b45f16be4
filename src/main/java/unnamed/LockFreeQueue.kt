/*
 * Queue built from linked Segment objects, the first created with 8 and the singleConsumer flag.
 * Both offer and poll work on the segment held in _cur$internal. When that segment reports it must
 * be left, they move the pointer on with a compare-and-set to cur.next() and retry. If the
 * compare-and-set fails, another thread has already moved the pointer.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class LockFreeQueue<E>(singleConsumer: Boolean) {

    @Volatile
    @JvmField
    var `_cur$internal`: Any? = Segment<E>(8, singleConsumer)

    fun offer(element: E): Boolean {
        while (true) {
            val cur = `_cur$internal` as Segment<E>
            // 0: added, 1: move on to the next segment and retry, 2: cannot add
            when (cur.tryAdd(element)) {
                0 -> return true
                1 -> curAFU.compareAndSet(this, cur, cur.next())
                2 -> return false
            }
        }
    }

    fun poll(): E? {
        while (true) {
            val cur = `_cur$internal` as Segment<E>
            var result: Any?
            inner@ while (true) {
                // The state word packs head in bits 0 to 29, tail in bits 30 to 59 and a closed
                // flag in bit 60, all read in one snapshot.
                val state = cur.`_state$internal`
                result = null
                // the segment is closed, retry on the next one
                if ((state and 0x1000000000000000L) != 0L) {
                    result = Segment.CLOSED
                    break@inner
                }
                val head = (state and 0x3fffffffL).toInt()
                val mask = cur.mask
                val tail = ((state and 0xfffffffc0000000L) shr 30).toInt()
                // When the masked head and tail are equal, poll returns null.
                if ((tail and mask) == (head and mask)) break@inner // snapshot is empty
                val item = cur.items.get(mask and head)
                // A null slot makes a multi-consumer poll retry, while a single consumer returns
                // null; a Placeholder slot also yields null.
                if (item == null) {
                    if (!cur.singleConsumer) continue@inner
                } else if (item !is Segment.Placeholder) {
                    // The head wraps within 30 bits, so 0x3fffffff plus one gives 0.
                    val newHead = (head + 1) and 0x3fffffff
                    if (!Segment.stateUpdater.compareAndSet(cur, state, Segment.withHead(state, newHead))) {
                        // In single-consumer mode a failed compare-and-set is finished by calling
                        // finishRemove until it returns null.
                        if (!cur.singleConsumer) continue@inner
                        var nextCur: Segment<E>? = cur
                        do {
                            nextCur = Segment.finishRemove(nextCur!!, head, newHead)
                        } while (nextCur != null)
                    } else {
                        cur.items.set(cur.mask and head, null)
                    }
                    result = item
                }
                break@inner
            }
            if (result !== Segment.CLOSED) {
                return result as E
            }
            curAFU.compareAndSet(this, cur, cur.next())
        }
    }

    companion object {
        @JvmField
        val curAFU = AtomicReferenceFieldUpdater.newUpdater(
            LockFreeQueue::class.java,
            Any::class.java,
            "_cur\$internal"
        )
    }
}
