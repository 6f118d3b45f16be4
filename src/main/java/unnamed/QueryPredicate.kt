/*
 * Filters series lists: header entries always pass, and SeriesBean entries pass when their name
 * contains the query, ignoring case.
 */
package unnamed

import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesHeaderBean

class QueryPredicate(val query: String) : (ISeries) -> Boolean {

    override fun invoke(item: ISeries): Boolean {
        return (item is SeriesHeaderBean) || (item is SeriesBean) && item.name.contains(query, true)
    }

}
