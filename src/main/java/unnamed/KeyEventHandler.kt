package unnamed

import android.view.KeyEvent

/**
 * A fragment that sees the activity's key events first (MainActivity.dispatchKeyEvent). It returns
 * true when it handled the event, so the activity does not handle it again.
 */
interface KeyEventHandler {
    /**
     * Return false to let the activity process the event as usual.
     */
    fun handleKeyEvent(event: KeyEvent): Boolean
}
