/*
 * Lays out and outlines list rows, acting only when the adapter implements ItemSource and reading
 * each row's item by layout position. getItemOffsets reserves gaps at the sides, above headers and
 * below the last row. onDrawOver then paints the outline with the divider drawable inside those
 * gaps. Every box has a single top and left edge, a doubled right edge, and a bottom edge that is
 * doubled wherever a group ends.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

/**
 * Draws an outline box around each row using the theme's list divider. Headers and series rows are
 * told apart by comparing an item's runtime class with headerClass and seriesClass.
 */
class SeriesItemDecoration(context: Context, private val headerClass : KClass<*>, private val seriesClass : KClass<*>) : RecyclerView.ItemDecoration() {
    /**
     * The theme's list divider serves for every line; its intrinsic width is the thickness of the
     * vertical lines and its intrinsic height that of the horizontal ones.
     */
    private val divider : Drawable
    /**
     * 8dp converted to pixels, used as the side gap and as the small top and bottom gap.
     */
    private var smallSpacing : Int
    /**
     * 16dp in pixels, used as the gap above every header except the first.
     */
    private var largeSpacing : Int
    private var dividerWidth : Int
    private var dividerHeight : Int

    init {
        val ta = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        divider = ta.getDrawable(0)
        // The drawable has already been read, so the TypedArray can be returned to the pool here.
        ta.recycle()
        // applyDimension returns a float number of pixels and toInt truncates it: 8dp at density
        // 1.5 gives 12 pixels.
        smallSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.resources.displayMetrics).toInt()
        largeSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt()
        dividerWidth = divider.intrinsicWidth
        dividerHeight = divider.intrinsicHeight
    }

    /**
     * RecyclerView passes outRect zeroed, so any side left unset here stays 0.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        parent.adapter?.let { adapter ->
            if (adapter is ItemSource) {
                outRect.left = this.smallSpacing
                outRect.right = this.smallSpacing

                val viewHolder = parent.getChildViewHolder(view)
                // This is an exact runtime class match, so a subclass of headerClass does not
                // count as a header.
                val isHeader = adapter.getItem(viewHolder.layoutPosition)::class == headerClass
                // A header at position 0 gets only the small top gap, while later headers get the
                // large one to split them from the group above; series rows get no top gap.
                if (viewHolder.layoutPosition > 0 && isHeader) {
                    outRect.top = this.largeSpacing
                } else if (isHeader) {
                    outRect.top = this.smallSpacing
                }

                // Only the last item gets a bottom gap, which leaves room for its doubled bottom
                // edge.
                if (adapter.itemCount == viewHolder.layoutPosition + 1) {
                    outRect.bottom = this.smallSpacing
                }
            }
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        parent.adapter?.let { adapter ->
            if (adapter is ItemSource) {
                // Only the attached children are walked, so drawing covers just the rows on
                // screen.
                val children = parent.childCount
                for (i in 0 until children) {
                    val view = parent.getChildAt(i)
                    val viewHolder = parent.getChildViewHolder(view)
                    val params = view.layoutParams as RecyclerView.LayoutParams
                    val isHeader = adapter.getItem(viewHolder.layoutPosition)::class == headerClass
                    // True for the last item, or for a series row or header directly followed by a
                    // header, which ends a group. position+1 is read only when it exists.
                    val isGroupEnd = viewHolder.layoutPosition == adapter.itemCount - 1 || (viewHolder.layoutPosition < adapter.itemCount - 1
                            && ((adapter.getItem(viewHolder.layoutPosition)::class == seriesClass && adapter.getItem(viewHolder.layoutPosition + 1)::class == headerClass)
                            || adapter.getItem(viewHolder.layoutPosition)::class == headerClass && adapter.getItem(viewHolder.layoutPosition + 1)::class == headerClass))

                    // Bottom line
                    divider.setBounds(
                        parent.paddingLeft + smallSpacing + dividerWidth,
                        view.bottom + params.bottomMargin,
                        parent.width - parent.paddingRight - smallSpacing,
                        view.bottom + params.bottomMargin + dividerHeight)
                    // Every row gets a bottom line, which starts one divider width right of the
                    // left edge so it does not overlap the left vertical line.
                    divider.draw(canvas)

                    // For the items header, series, series, header, the group ends at positions 2
                    // and 3, so only those rows get this extra line.
                    if (isGroupEnd) {
                        // Second bottom line, shifted down and widened to the right
                        divider.setBounds(
                            parent.paddingLeft + smallSpacing + dividerWidth,
                            view.bottom + params.bottomMargin + dividerHeight,
                            parent.width - parent.paddingRight - smallSpacing + dividerWidth * 2,
                            view.bottom + params.bottomMargin + dividerHeight * 2
                        )
                        divider.draw(canvas);
                    }

                    // Only headers get a top line, since any other row is closed at the top by the
                    // bottom line of the row above it.
                    if (isHeader) {
                        // Top line
                        divider.setBounds(
                            parent.paddingLeft + smallSpacing + dividerWidth,
                            view.top + params.topMargin,
                            parent.width - parent.paddingRight - smallSpacing,
                            view.top + params.topMargin + dividerHeight)
                        divider.draw(canvas)
                    }

                    // Left vertical line
                    divider.setBounds(
                        parent.paddingLeft + smallSpacing,
                        view.top + params.topMargin + if (isHeader) 0 else dividerHeight,
                        parent.paddingLeft + smallSpacing + dividerWidth,
                        view.bottom + dividerHeight)
                    // For non-headers the line starts one divider height lower to skip the bottom
                    // line above, and for every row it runs down to the bottom line below.
                    divider.draw(canvas)

                    // Right vertical line
                    divider.setBounds(
                        parent.width - parent.paddingRight - smallSpacing,
                        view.top + params.topMargin + if (isHeader) 0 else dividerHeight,
                        parent.width - parent.paddingRight - smallSpacing + dividerWidth,
                        view.bottom + dividerHeight)
                    // It spans the same height as the left line, so the right edge of the box is
                    // closed.
                    divider.draw(canvas)

                    // Outer right vertical line
                    divider.setBounds(
                        parent.width - parent.paddingRight - smallSpacing + dividerWidth,
                        view.top + params.topMargin + dividerHeight,
                        parent.width - parent.paddingRight - smallSpacing + dividerWidth * 2,
                        view.bottom + dividerHeight)
                    // This line sits one divider width right of the right line, matching the
                    // widened second bottom line, and it always starts one divider height down,
                    // even for headers.
                    divider.draw(canvas)
                }
            }
        }
    }
}
