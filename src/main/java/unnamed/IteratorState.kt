package unnamed

/**
 * Defines an enum of four iterator states, from Ready through Failed.
 */
enum class IteratorState { Ready, NotReady, Done, Failed }
