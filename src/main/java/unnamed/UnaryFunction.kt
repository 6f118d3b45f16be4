/*
 * A one-argument function type, implemented by DialogInputHandler.
 */
package unnamed

public interface UnaryFunction<P1, out R> : Function<R> {
    public  fun invoke(p1: P1): R
}
