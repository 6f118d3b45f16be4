package unnamed

/**
 * An open, concrete AbstractSource that adds no members of its own.
 */
open class BaseSource : AbstractSource()
