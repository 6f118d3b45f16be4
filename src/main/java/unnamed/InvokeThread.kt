/*
 * A Thread that runs the given action once it is started.
 */
package unnamed

class InvokeThread(private val action: () -> Unit) : Thread() {
    override fun run() {
        action.invoke()
    }
}
