/*
 * Combines VarargFunction and Function with the same result type R, adding no members.
 */
package unnamed

interface ValueCallback<R> : VarargFunction<R>, Function<R>
