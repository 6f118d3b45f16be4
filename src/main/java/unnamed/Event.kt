/*
 * Declares Event as an open, member-less subclass of BaseEvent.
 */
package unnamed

open class Event : BaseEvent()
