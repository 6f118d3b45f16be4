package unnamed

interface ItemSource {
    /**
     * Returns the item at index.
     */
    fun getItem(index:Int):Any
}
