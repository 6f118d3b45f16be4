/*
 * Single shared dialog click listener that does nothing for any button.
 */
package unnamed

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) { }
}
