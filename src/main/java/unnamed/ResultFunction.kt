/*
 * Abstract one-method contract mapping a nullable untyped input to a nullable untyped result.
 */
package unnamed

abstract class ResultFunction {

    abstract fun apply(input: Any?): Any?

}
