/*
 * Declares an abstract type that inherits from BaseClass and adds no members of its own.
 */
package unnamed

abstract class BaseComponent : BaseClass()
