package unnamed

/**
 * Declares an empty generic interface with a result type parameter R.
 */
interface Function<R>
