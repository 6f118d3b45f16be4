package unnamed

import android.content.DialogInterface

/**
 * Dialog click listener that does nothing.
 */
object EmptyOnClickListener : DialogInterface.OnClickListener {
	/**
	 * Shared instance for dialogs that need a listener but no click action.
	 */
	override fun onClick(dialog: DialogInterface, which: Int) {}
}
