/*
 * Holds one shared marker object that means no decision was made.
 */
package unnamed

object DecisionState {
    val NO_DECISION: Any = DecisionMarker("NO_DECISION")
}
