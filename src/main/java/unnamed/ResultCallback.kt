/*
 * A VarargFunction whose result has type R.
 */
package unnamed

interface ResultCallback<R> : VarargFunction<R>
