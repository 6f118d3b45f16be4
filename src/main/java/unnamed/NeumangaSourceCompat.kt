/*
 * Declares an empty abstract subclass of BaseSource without members.
 */
package unnamed

abstract class NeumangaSourceCompat : BaseSource()
