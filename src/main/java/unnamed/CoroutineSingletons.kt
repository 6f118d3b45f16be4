/*
 * Three stateless marker constants, each a single shared instance.
 */
package unnamed

enum class CoroutineSingletons { COROUTINE_SUSPENDED, UNDECIDED, RESUMED }
