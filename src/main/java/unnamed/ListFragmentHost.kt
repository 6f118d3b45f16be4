package unnamed

/**
 * A list screen whose list lives in a temp file: on back, the file goes. Implementers override the
 * one name they use for that.
 */
interface ListFragmentHost {
    fun execute() { loadFile(); cleanUp(); execute2(); loadBeanFromArguments() }

    fun handleBack() = execute()
    fun loadFile() {}
    fun cleanUp() {}
    fun execute2() {}
    fun loadBeanFromArguments() {}
}
