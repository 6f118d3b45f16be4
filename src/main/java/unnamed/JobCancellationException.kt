package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CopyableThrowable

/**
 * Indicates that [Job] was cancelled.
 *
 * @param message detailed cancellation cause description.
 * @param cause the corresponding cause of cancellation if any.
 * @param job the job that was cancelled.
 */
public class JobCancellationException(
    message: String,
    cause: Throwable?,
    @JvmField public val job: Job
) : CancellationException(message), CopyableThrowable<JobCancellationException> {

    init {
        if (cause != null) initCause(cause)
    }

    override fun createCopy(): JobCancellationException? {
        // Copies exist only in debug mode and keep this exception as their cause; otherwise null
        // is returned and no copy is made.
        return if (DEBUG) {
            JobCancellationException(this.message!!, this, job)
        } else null // no copy is created if debugging is not enabled
    }

    // compares message, job and cause structurally
    public override fun equals(other: Any?): Boolean {
        if (other === this) return true
        return other is JobCancellationException && other.message == message && other.job == job && other.cause == cause
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals; message must be non-null here, which the constructor's
        // non-null parameter ensures.
        var result = message!!.hashCode()
        result = 31 * result + job.hashCode()
        result = 31 * result + (cause?.hashCode() ?: 0)
        return result
    }

    public override fun toString(): String {
        return super.toString() + "; job=" + job
    }

    /**
     * Outside debug mode the stack trace is never captured, which keeps frequent cancellations
     * cheap.
     */
    public override fun fillInStackTrace(): Throwable {
        if (DEBUG) {
            return super.fillInStackTrace()
        }
        return this
    }
}
