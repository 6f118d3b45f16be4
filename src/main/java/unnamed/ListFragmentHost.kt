package unnamed

/**
 * A list screen whose list lives in a temp file: on back, the file goes.
 */
interface ListFragmentHost {
    fun handleBack()
}
