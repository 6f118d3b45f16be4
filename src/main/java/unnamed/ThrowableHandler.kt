/*
 * Linked-list node that is also a throwable callback; subclasses implement handle.
 */
package unnamed

abstract class ThrowableHandler : LinkedNode(), (Throwable) -> Unit {
    abstract fun handle(cause: Throwable)
}
