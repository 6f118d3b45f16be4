package unnamed

/**
 * Open subclass that adds nothing to NeumangaSourceCompat.
 */
abstract class ObservableBase : NeumangaSourceCompat()
