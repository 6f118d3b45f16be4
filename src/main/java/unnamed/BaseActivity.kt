package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

/**
 * Base of the app's own activities: an AppCompat activity whose toolbar up arrow closes the screen.
 */
open class BaseActivity : AppCompatActivity() {

    /** The fragment back stack, oldest entry first (MainActivity reads its size on back). */
    val FragmentManager.backStack: List<FragmentManager.BackStackEntry>
        get() = (0 until backStackEntryCount).map { getBackStackEntryAt(it) }

    /**
     * Up always closes this screen rather than opening a parent activity; true marks the event
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
