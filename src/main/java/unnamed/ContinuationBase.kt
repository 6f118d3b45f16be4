/*
 * Declares an open class extending BaseEvent without adding any members.
 */
package unnamed

open class ContinuationBase : BaseEvent()
