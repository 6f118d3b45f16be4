package unnamed

import net.pelnolin.ranobe.bean.CategoryData

/**
 * Retrieves the name of a [CategoryData] object.
 */
object CategoryNameGetter : (CategoryData) -> String {

    override fun invoke(category: CategoryData): String {
        return category.name
    }

}
