/*
 * A callable that takes any number of nullable arguments and returns R.
 */
package unnamed

public interface VarargFunction<out R> {
    public fun call(vararg args: Any?): R
}
