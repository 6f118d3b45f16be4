/*
 * A dispatched task that passes every exception to reportException and always reports it handled.
 */
package unnamed

public open class ErrorLoggingTask(uCont: CoroutineContext, active: Boolean) : DispatchedTask<Unit>(uCont, active) {

    override fun handleException(throwable: Throwable): Boolean {
        throwable.let { reportException(delegate, it) }
        return true
    }
}
