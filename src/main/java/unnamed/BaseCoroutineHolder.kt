/*
 * Declares an open class that adds nothing to SharedBase, inheriting all its members.
 */
package unnamed

open class BaseCoroutineHolder : SharedBase()
