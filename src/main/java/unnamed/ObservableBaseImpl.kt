/*
 * Abstract subclass of ObservableBase that adds no members of its own.
 */
package unnamed

abstract class ObservableBaseImpl : ObservableBase()
