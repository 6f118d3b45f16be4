package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Continuation whose first resume before suspension is only recorded; once suspended, resumes go to the base class.
 */
internal class ResumeOnceContinuation<T>(context: CoroutineContext, continuation: Continuation<T>) : CoroutineBase<T>(context, continuation) {
	override val resumeMode: Int get() = 1
	
	// 0: undecided, 1: suspended, 2: resumed before suspension
	@JvmField
	@Volatile
	var _decision = 0
	
	companion object {
		@JvmField
		val DECISION_UPDATER = AtomicIntegerFieldUpdater.newUpdater(
			ResumeOnceContinuation::class.java, "_decision"
		)
	}
	
	/**
	 * A resume before suspension only flips 0 to 2 and returns; the loop retries if the state
	 * changes concurrently, and a second early resume throws.
	 */
	override fun resumeWithMode(value: Any?, mode: Int) {
		while (true) {
			when (_decision) {
				0 -> if (DECISION_UPDATER.compareAndSet(this, 0, 2)) return
				1 -> break
				else -> error("Already resumed")
			}
		}
		
		super.resumeWithMode(value, mode)
	}
}
