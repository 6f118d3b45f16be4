package unnamed

/**
 * Adds nothing to BaseSource; every member is inherited.
 */
open class NeumangaSourceCompat : BaseSource()
