package unnamed

/**
 * An [Iterator] for an array of booleans.
 */
internal class BooleanArrayIterator(private val array: BooleanArray) : BaseBooleanIterator() {
    private var index = 0

    /**
     * Only the index bound is checked here; reading and advancing are up to the base class.
     */
    override fun hasNext() = index < array.size
}
