package unnamed

class CoroutineName(
    val name: String
) : AbstractContextElement(CoroutineName) {
    /**
     * Key for [CoroutineName] instance in the coroutine context.
     */
    companion object Key : CoroutineContext.ContextKey<CoroutineName>

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String = "CoroutineName($name)"

    /**
     * Equal to itself or to any CoroutineName with the same name, which matches hashCode using
     * only name.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is CoroutineName && name == other.name) {
                return true
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int = name.hashCode()
}
