/*
 * Declares an open, member-less subclass of BaseContinuationImpl.
 */
package unnamed

open class ContinuationImpl : BaseContinuationImpl()
