/*
 * Wraps a throwable via a (message, cause) constructor, returning null if construction fails.
 */
package unnamed

import java.lang.reflect.Constructor

private class ThrowableFactory(private val constructor: Constructor<*>) : Function1<Throwable, Throwable?> {

    override fun invoke(e: Throwable) = try {
        constructor.newInstance(e.message, e) as Throwable
    } catch (t: Throwable) {
        null
    }
}
