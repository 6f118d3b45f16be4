/*
 * Builds sets that compare elements by reference rather than equals, backed by an IdentityHashMap;
 * the initializer looks up a ScheduledThreadPoolExecutor method and ignores any failure.
 */
package unnamed

import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

internal object IdentitySets {
	init {
		try {
			ScheduledThreadPoolExecutor::class.java.getMethod(
				"setRemoveOnCancelPolicy",
				Boolean::class.javaPrimitiveType
			)
		} catch (x: Throwable) {
			// optional feature, ignore
		}
	}
	
	@JvmStatic
	fun <E> newIdentitySet(expectedSize: Int) = Collections.newSetFromMap<E>(IdentityHashMap<E, Boolean>(expectedSize))
}
