/*
 * Open NullPointerException subclass that can be built with or without a message.
 */
package unnamed

internal open class NullCheckException : NullPointerException {
    constructor()

    constructor(message: String) : super(message)
}
