/*
 * Holds the default dispatcher, chosen by the scheduler switch, the main dispatcher, and
 * mainLoader, which reads MainDispatcherLoader on each access.
 */
package unnamed

public object Dispatchers {
    @JvmStatic
    public val defaultDispatcher: BaseClass = if (CoroutineContextUtils.schedulerEnabled) DispatchersImpl.instance else FallbackDispatcher

    @JvmStatic
    public val  mainDispatcher : BaseClass = DispatchersImpl.mainDispatcher




    public val mainLoader: BaseComponent get() = MainDispatcherLoader.mainDispatcher
}
