package unnamed

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The toolbar's drawer toggle, with the state MainActivity sets up by hand: the arrow's position
 * (0 closed, 1 open), whether the indicator shows, and the content descriptions for each state.
 */
class DrawerToggle(
    activity: Activity,
    val drawerLayout: DrawerLayout,
    private val toolbar: Toolbar,
    openDescription: Int,
    closeDescription: Int
) : ActionBarDrawerToggle(activity, drawerLayout, toolbar, openDescription, closeDescription) {

    /** Read out while the drawer is open: the action the indicator then offers, closing it. */
    val openStateDescription = closeDescription

    /** Read out while the drawer is closed. */
    val closedStateDescription = openDescription

    /**
     * The same drawable the toggle draws, so changes to it show on the toolbar.
     */
    val arrowDrawable: DrawerArrowDrawable
        get() = drawerArrowDrawable

    val indicatorEnabled: Boolean
        get() = isDrawerIndicatorEnabled

    /** The arrow's progress; at 1 it is mirrored, as ActionBarDrawerToggle draws an open drawer. */
    var position: Float
        get() = arrowDrawable.progress
        set(value) {
            // Only the exact ends 0 and 1 change the mirroring; values in between keep the last
            // setting.
            if (value == 1f) {
                arrowDrawable.setVerticalMirror(true)
            } else if (value == 0f) {
                arrowDrawable.setVerticalMirror(false)
            }
            arrowDrawable.progress = value
        }

    fun updateIndicator(drawable: Drawable, contentDescription: Int) {
        // Sets the toolbar icon directly; contentDescription is a string resource id.
        toolbar.navigationIcon = drawable
        toolbar.setNavigationContentDescription(contentDescription)
    }
}
