package unnamed

interface ItemSource {
    /**
     * Returns the item at index, or null.
     */
    fun getItem(index:Int):Any?
}
