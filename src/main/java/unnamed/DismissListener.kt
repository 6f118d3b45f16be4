/*
 * Reports to the owner's dialogState that its dialog closed whenever it is dismissed.
 */
package unnamed

import android.content.DialogInterface

class DismissListener<T: DialogHost>(private val owner: T) : DialogInterface.OnDismissListener {

	override fun onDismiss(di: DialogInterface) {
		owner.dialogState.closeDialog(owner)
	}
}
