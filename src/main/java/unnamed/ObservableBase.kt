package unnamed

/**
 * Open subclass that adds nothing to NeumangaSourceCompat.
 */
open class ObservableBase : NeumangaSourceCompat()
