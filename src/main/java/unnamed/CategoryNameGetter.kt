package unnamed

import net.pelnolin.ranobe.bean.CategoryData

/**
 * Retrieves the name of a [CategoryData] object.
 */
object CategoryNameGetter : FunctionBase(1), UnaryFunction {

    override fun invoke(category: Any?): Any? {
        // The cast throws on null or on any type other than CategoryData.
        return (category as CategoryData).name
    }

}
