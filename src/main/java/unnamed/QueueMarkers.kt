/*
 * Two shared marker objects, labelled closed-empty and removed-task, for queue state.
 */
package unnamed

internal object QueueMarkers {
    val closedEmpty = Marker("CLOSED_EMPTY")
    val removedTask = Marker("REMOVED_TASK")
}
