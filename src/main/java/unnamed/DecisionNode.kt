/*
 * Decides an operation's outcome once, then moves the affected AtomicOp on to the success or
 * failure node. apply compares the holder's current state with the expected state: equal gives
 * null, meaning success, and anything else gives UNDECIDED. A compare-and-set on _consensus lets
 * the first decider win, and later callers read the stored value. apply casts this to both
 * ExpectStateOp and AtomicDecision, so a subclass must be both.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Operation whose outcome is decided only once; the first decision is stored in [_consensus]
 * and used by every later call.
 */
abstract class DecisionNode<T> : ResultFunction() {
    @JvmField
    @Volatile
    var _consensus: Any? = NO_DECISION

    final override fun apply(affected: Any): Any? {
        var decision = _consensus
        if (decision === NO_DECISION) {
            // decide
            val condition = this as StateHolder.ExpectStateOp
            decision = if (condition.holder.currentState() === condition.expectedState) null else UNDECIDED
            if (ASSERTIONS_ENABLED && decision === NO_DECISION) {
                throw AssertionError()
            }
            if (!consensusUpdater.compareAndSet(this, NO_DECISION, decision)) {
                decision = _consensus
            }
        }
        val op = this as AtomicOp.AtomicDecision
        val affectedOp = affected as AtomicOp<*>
        val next = if (decision == null) op.successNode else op.failureNode
        // Only the caller whose compare-and-set moved the affected op off this node completes the
        // success node.
        if (next != null && AtomicOp.updater.compareAndSet(affectedOp, op, next) && decision == null) {
            op.successNode.complete(op.failureNode!!)
        }
        return decision
    }

    companion object {
        @JvmField
        val consensusUpdater =
                AtomicReferenceFieldUpdater.newUpdater(DecisionNode::class.java, Any::class.java, "_consensus")
    }
}
