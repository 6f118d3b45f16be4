/*
 * Enum with two constants, NON_BLOCKING and PROBABLY_BLOCKING, in that ordinal order.
 */
package unnamed

@Suppress("unused")
enum class TaskMode {
    NON_BLOCKING,

    PROBABLY_BLOCKING
}
