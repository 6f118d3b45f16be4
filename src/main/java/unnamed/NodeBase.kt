/*
 * Open LinkedNode subclass adding no members, for others to extend.
 */
package unnamed

open class NodeBase : LinkedNode()
