package unnamed

/**
 * An abstract AbstractSource that adds no members of its own.
 */
abstract class BaseSource : AbstractSource
