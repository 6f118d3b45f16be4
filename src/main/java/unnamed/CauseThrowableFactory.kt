/*
 * Builds a wrapping throwable through a one-argument reflected constructor, yielding null if
 * construction or the cast fails.
 */
package unnamed

import java.lang.reflect.Constructor

class CauseThrowableFactory(@JvmField val constructor: Constructor<*>) : FunctionBase(
    1
), UnaryFunction<Throwable, Throwable?> {
    override fun invoke(e: Throwable): Throwable? {
        return runCatching {
            constructor.newInstance(e) as Throwable
        }.getOrNull()
    }
}
