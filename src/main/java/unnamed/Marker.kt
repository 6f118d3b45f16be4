package unnamed

/**
 * Declares an open, empty class that subclasses can extend.
 */
open class Marker
