/*
 * Error that carries a message and the Throwable that caused it.
 */
package unnamed

class WrapperError(s: String, throwable: Throwable) : Error(s, throwable) {
}
