/*
 * A function type with no parameters whose invoke operator returns R.
 */
package unnamed

public interface NoArgFunction<out R> : Function<R> {
    public operator fun invoke(): R
}
