/*
 * Fragment base that gives its fast-scroll list a spacing decoration and caches child views by id,
 * emptying the cache when the view is destroyed so a new view is never served stale children.
 */
package unnamed

import android.os.Bundle
import android.view.View
import com.l4digital.fastscroll.FastScrollRecyclerView
import net.pelnolin.ranobe.R

abstract class RecyclerFragment : BaseFragment() {
    var viewCache: HashMap<Int, View?>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            (findCachedView(R.id.recyclerView) as FastScrollRecyclerView)
                    .addItemDecoration(SpacingItemDecoration(it))
        }
    }

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // Missing or null entries cause a fresh lookup; without a root view, null is returned and
        // nothing is cached.
        var found = viewCache!![id]
        if (found == null) {
            val root = this.view ?: return null
            found = root.findViewById<View>(id)
            viewCache!![id] = found
        }
        return found
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }
}
