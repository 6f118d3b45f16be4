/*
 * Declares an open ClassCastException subtype with an empty constructor and one that takes a
 * message.
 */
package unnamed

open class ContextCastException : ClassCastException {
    constructor() {}

    constructor(message: String) : super(message) {}
}
