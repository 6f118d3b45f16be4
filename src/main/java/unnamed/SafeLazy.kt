/*
 * Computes its value once on first read, using double-checked locking on the given lock or on
 * itself; later reads skip the lock.
 */
package unnamed

import java.io.Serializable

internal class SafeLazy<out T>(private var initializer: NoArgFunction<T>?,
															 lockObject: Any? = null)
	: ValueHolder<T>, Serializable {

	@Volatile
	private var _value: Any? = Placeholder
	private val lock: Any = lockObject ?: this

	override val value: T
		get() {
			val v1 = _value
			// Placeholder means not yet computed; volatile makes the published value visible
			// without locking.
			if (v1 !== Placeholder) {
				@Suppress("UNCHECKED_CAST")
				return v1 as T
			}
			return synchronized(lock) {
				val v2 = _value
				if (v2 !== Placeholder) {
					@Suppress("UNCHECKED_CAST") (v2 as T)
				} else {
					val typedValue = initializer!!()
					_value = typedValue
					// Dropping the initializer releases whatever it captured.
					initializer = null
					typedValue
				}
			}
		}

	override fun toString(): String =
		if (_value !== Placeholder) value.toString() else "Lazy value not initialized yet."
}
