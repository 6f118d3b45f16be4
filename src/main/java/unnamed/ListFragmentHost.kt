package unnamed

/**
 * Single-method contract; what execute does is up to each implementer.
 */
interface ListFragmentHost {
    fun execute()
}
