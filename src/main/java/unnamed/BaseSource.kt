package unnamed

/**
 * An abstract Site that adds no members of its own.
 */
abstract class BaseSource : Site
