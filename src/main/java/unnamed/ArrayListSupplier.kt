/*
 * Supplies a new ArrayWrapper around the same values array on each no-argument call.
 */
package unnamed

class ArrayListSupplier(private val values: Array<Any?>) : FunctionBase(0), NoArgFunction {

    override fun invoke(): Any = ArrayWrapper(values)

}
