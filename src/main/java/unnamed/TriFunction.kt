/*
 * A three-argument function interface that is also a Kotlin Function of R.
 */
package unnamed

interface TriFunction<in A, in B, in C, out R> : Function<R> {
    fun invoke(a: A, b: B, c: C): R
}
