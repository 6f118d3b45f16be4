package unnamed

/***
 * A function with an arity.
 */
interface FunctionWithArity<out R> : Function<R> {
    /**
     * Number of parameters the function takes, for example 0 for a no-argument function.
     */
    val arity: Int
}
