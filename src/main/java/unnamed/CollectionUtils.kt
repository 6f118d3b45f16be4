/*
 * Static list helpers that build index ranges and fresh mutable lists, and shrink read-only lists.
 */
package unnamed

open class CollectionUtils : ListBuilders() {
    companion object {
        @JvmStatic
        fun getIndices(collection: Collection<*>): IntRange {
            // An empty collection gives 0..-1, which is an empty range.
            return IntRange(0, collection.size - 1)
        }

        @JvmStatic
        fun <T> mutableListOf(vararg elements: T): MutableList<T> = if (elements.size == 0) ArrayList() else ArrayList(ArrayAsList(elements, true))


        @JvmStatic
        fun <T> optimizeReadOnlyList(list: List<T>): List<T> {
            // Empty lists become EmptyLists and one-element lists ListBuilders.listOf of that
            // element; longer lists come back unchanged.
            return when (list.size) {
                0 -> EmptyLists
                1 -> ListBuilders.listOf(list[0])
                else -> list
            }
        }

        @JvmStatic
        fun throwIndexOverflow(): Nothing {
            throw ArithmeticException("Index overflow has happened.")
        }
    }

}
