/*
 * Lists four start modes: default, lazy, atomic and undispatched.
 */
package unnamed

enum class StartMode {
    DEFAULT,

    LAZY,

    ATOMIC,

    UNDISPATCHED
}
