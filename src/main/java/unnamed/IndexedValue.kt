package unnamed

public data class IndexedValue<T>(
        /**
         * Returns the index of the element.
         */
        public val index: Int,
        /**
         * Returns the value of the element.
         */
        public val value: T
) {
    /**
     * Gives the same text as the generated data-class toString.
     */
    override fun toString(): String = "IndexedValue(index=$index, value=$value)"
}
