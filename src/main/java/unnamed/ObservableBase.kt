package unnamed

/**
 * Abstract subclass that adds nothing to NeumangaSourceCompat.
 */
abstract class ObservableBase : NeumangaSourceCompat()
