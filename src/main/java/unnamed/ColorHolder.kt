package unnamed

/**
 * A mutable value shared between a dialog and its listeners: the colour picked with the seek bars,
 * or the item chosen in a single-choice list (-1 for none).
 */
class ColorHolder {
    var color: Int = 0
    /**
     * -1 means no item chosen yet; real choices start at 0.
     */
    var selectedIndex: Int = -1
}
