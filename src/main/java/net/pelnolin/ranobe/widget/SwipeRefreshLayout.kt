/*
 * Extends the AndroidX SwipeRefreshLayout so the pull-to-refresh gesture is blocked while the
 * start drawer is open and otherwise follows the first list found inside the content_frame view.
 */
package net.pelnolin.ranobe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import net.pelnolin.ranobe.R

class SwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : androidx.swiperefreshlayout.widget.SwipeRefreshLayout(context, attrs) {

    var drawerLayout: DrawerLayout? = null

    /**
     * Depth-first, in child order: returns the view itself if it is an AbsListView or
     * RecyclerView, else the first such view among its descendants, or null.
     */
    private fun findScrollableChild(child: View): View? {
        if (child !is AbsListView && child !is RecyclerView) {
            var result: View? = null
            if (child is ViewGroup) {
                var i = 0
                while (i < child.childCount && result == null) {
                    result = findScrollableChild(child.getChildAt(i))
                    i++
                }
            }
            return result
        }
        return child
    }

    override fun canChildScrollUp(): Boolean {
        if (drawerLayout?.isDrawerOpen(GravityCompat.START)?:false) {
            return true
        } else {
            // content_frame must be a ViewGroup found under this layout; a missing view or any
            // other kind of view throws TypeCastException.
            val contentFrame = findViewById<View>(R.id.content_frame)
            val directChild = findScrollableChild(when(contentFrame) {
                                                      is ViewGroup -> contentFrame
                                                      else         -> throw TypeCastException()
                                                  })
            // -1 asks whether the list can scroll up; with no list found, false lets the refresh
            // gesture start.
            return if (directChild != null) {
                directChild.canScrollVertically(-1)
            } else {
                false
            }
        }
    }
}
