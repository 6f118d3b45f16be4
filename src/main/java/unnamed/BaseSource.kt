package unnamed

/**
 * An open, concrete AbstractSource that adds no members of its own.
 */
abstract class BaseSource : AbstractSource
