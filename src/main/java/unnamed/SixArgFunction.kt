/*
 * Function type over parameter types P1 to P5 and result R, declaring no members.
 */
package unnamed

interface SixArgFunction<in P1, in P2, in P3, in P4, in P5, out R> : Function<R> {

}
