/*
 * Shows a searchable list of series and headers. Each change to the menu's search text goes to
 * filterSeries, which rebuilds the adapter's filteredItems from its items and shows the empty view
 * when none remain. The text is kept in query so that a recreated view can apply it again. Views
 * are found through an id cache that is emptied in onDestroyView.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import com.l4digital.fastscroll.FastScrollRecyclerView
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesHeaderBean
import net.pelnolin.ranobe.widget.EmptyListView

abstract class FilterableSeriesListFragment : BaseFragment() {

    var query: String? = null
    /**
     * Cache from id to view for findCachedView; it is created on first use and cleared when the
     * view is destroyed.
     */
    private var views: HashMap<Int, View?>? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.series_fragment, menu)
        val searchMenuItem = menu.findItem(R.id.action_search)
        val view = searchMenuItem.actionView as SearchView
        view.isIconified = true
        // The listener is attached after this call, so restoring the saved text here does not run
        // filterSeries again.
        view.setQuery(query, false)
        view.maxWidth = Integer.MAX_VALUE
        view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                filterSeries(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, the fragment's onCreateOptionsMenu is not called and no search field
        // appears.
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity != null) {
            val recyclerView = findCachedView(R.id.recyclerView) as FastScrollRecyclerView
            val decoration = SeriesItemDecoration(activity, SeriesHeaderBean::class, SeriesBean::class)
            recyclerView.addItemDecoration(decoration)
        }
        // Applies the stored query to the new view; before the adapter is set, this only stores
        // the value and returns.
        filterSeries(query)
    }

    fun filterSeries(newQuery: String?) {
        query = newQuery
        val recyclerView = findCachedView(R.id.recyclerView) as FastScrollRecyclerView?
        if (recyclerView == null || recyclerView.adapter == null || recyclerView.adapter !is SeriesAdapter) {
            return
        }
        val adapter = recyclerView.adapter as SeriesAdapter

        adapter.filteredItems.clear( )
        if (newQuery != null && !newQuery.isEmpty()) {
            val filterPredicate = QueryPredicate(newQuery)
            val items = adapter.items
            val filteredList = items.filter(filterPredicate)
            // A header is kept only when the entry right after it is a series.
            filteredList
                    .forEachIndexed { j, series ->
                        val next = if (j+1 < filteredList.size) filteredList[j+1] else null
                        // For example, a predicate result of [header A, header B, series X] keeps
                        // B and X and drops A, whose next entry is a header; a trailing header is
                        // also dropped.
                        if (series is SeriesBean || series is SeriesHeaderBean && next is SeriesBean)
                            adapter.filteredItems.add(series)
                    }
        } else {
            adapter.filteredItems.addAll(adapter.items)
        }
        adapter.notifyDataSetChanged()
        // An empty result, including when items itself is empty, hides the list and shows the
        // empty view instead.
        if (adapter.filteredItems.size == 0) {
            (findCachedView(R.id.recyclerView) as FastScrollRecyclerView).visibility = View.GONE
            (findCachedView(R.id.emptyView) as EmptyListView).visibility = View.VISIBLE
        } else {
            (findCachedView(R.id.emptyView) as EmptyListView).visibility = View.GONE
            (findCachedView(R.id.recyclerView) as FastScrollRecyclerView).visibility = View.VISIBLE
        }
    }

    override fun findCachedView(id: Int): View? {
        if (views == null) {
            views = HashMap()
        }
        var view = views!![id]
        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById<View>(id)
            views!![id] = view
        }
        return view
    }

    override fun clearViewCache() {
        if (views != null)
            views!!.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
