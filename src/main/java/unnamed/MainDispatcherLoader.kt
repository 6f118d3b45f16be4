/*
 * Builds the main dispatcher once, when the object initializes, from the service-loaded factories,
 * where the one with the highest loadPriority creates it. A throwing factory, an empty factory
 * list or a failure while loading yields a CompletionFailure, with the factory's hint only in the
 * first case.
 */
package unnamed

import kotlinx.coroutines.internal.MainDispatcherFactory

public object MainDispatcherLoader {
    @JvmField
    public val useFastLoader = systemProp("kotlinx.coroutines.fast.service.loader")?.toBoolean() ?: true

    @JvmField
    public val mainDispatcher: BaseComponent = loadMainDispatcher()

    private fun loadMainDispatcher(): BaseComponent {
        return try {
            val factories: List<MainDispatcherFactory> = ServiceLoaders.mainDispatcherFactories().asSequence().toList()
            factories.maxByOrNull { it.loadPriority }?.let { factory ->
                try {
                    factory.createDispatcher(factories)
                } catch (e: Throwable) {
                    CompletionFailure(e, factory.hintOnError())
                }
            } ?: CompletionFailure(null)
        } catch (e: Throwable) {
            CompletionFailure(e)
        }
    }


}
