package unnamed

/**
 * Adds no members; all behaviour comes from ObservableBase.
 */
open class ObservableBaseImpl : ObservableBase()
