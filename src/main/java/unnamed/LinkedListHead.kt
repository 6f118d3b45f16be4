/*
 * Sentinel of a circular linked list that reports itself as the head and, in debug builds, prints
 * its job nodes.
 */
package unnamed

class LinkedListHead : NodeBase(), ListHead {
    fun buildString(state: String): String = kotlin.text.buildString {
        append("List{")
        append(state)
        append("}[")
        var first = true
        var node = this@LinkedListHead.next as LinkedNode
        // The walk ends on returning to this sentinel and skips nodes that are not JobNodes, e.g.
        // "List{Active}[a, b]".
        while (node != this@LinkedListHead) {
            if (node is JobNode<*>) {
                if (first) first = false else append(", ")
                append(node)
            }
            node = node.nextNode
        }
        append("]")
    }

    override fun toString(): String = if (DEBUG) buildString("Active") else super.toString()

    override fun isHead(): Boolean = true

    override fun getList(): LinkedListHead = this
}
