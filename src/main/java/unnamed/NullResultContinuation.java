/*
 * Continuation that ignores the task it receives and always returns TaskUtils.emptyResult();
 * callers share INSTANCE.
 */
package unnamed;

public final class NullResultContinuation implements TaskContinuation
{
    public static final TaskContinuation INSTANCE = new NullResultContinuation();

    @Override
    public final Object then(PendingTask task) throws Exception
    {
        return TaskUtils.emptyResult();
    }
}
