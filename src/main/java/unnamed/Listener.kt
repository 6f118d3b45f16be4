package unnamed

/**
 * Declares an empty interface with no members to implement.
 */
interface Listener
