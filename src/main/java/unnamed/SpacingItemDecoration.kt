package unnamed

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps 8dp around the rows of a plain list (RecyclerFragment): on both sides, above the first row
 * and below every row.
 */
class SpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Converted to whole pixels once, and toInt truncates: 8dp at density 1.33 is 10.64, which
     * gives 10px.
     */
    private val spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = spacing
        outRect.right = spacing
        outRect.bottom = spacing
        // Later rows sit under the previous row's bottom spacing, so the gap between rows is 8dp,
        // not 16.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = spacing
        }
    }
}
