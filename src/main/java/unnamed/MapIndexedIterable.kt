/*
 * Lazily maps a sequence, passing each element's zero-based position to the transform; each new
 * iterator counts from zero and calls throwIndexOverflow once its counter wraps negative.
 */
package unnamed

class MapIndexedIterable<T, out R>(
	val source: Sequence<T>,
	val transform: (index: Int, T) -> R
) : Sequence<R> {
	override fun iterator(): Iterator<R> = object : Iterator<R> {
		var index = 0
		val baseIterator = source.iterator()
		
		override fun hasNext() = baseIterator.hasNext()
		
		override fun next(): R {
			val current = index++
			if (current < 0) throwIndexOverflow()
			return transform(current, baseIterator.next())
		}
	}
}
