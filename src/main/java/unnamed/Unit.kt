package unnamed

/**
 * A singleton whose toString imitates kotlin.Unit, though it is a separate object.
 */
@Suppress("unused")
object Unit {
    /**
     * Returns the string `"kotlin.Unit"`.
     */
    override fun toString() = "kotlin.Unit"
}
