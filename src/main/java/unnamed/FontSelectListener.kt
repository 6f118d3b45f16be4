/*
 * Applies the font at the clicked list position to the reading fragment, then closes the dialog.
 */
package unnamed

import android.content.DialogInterface

class FontSelectListener(
    private val fonts: Array<String>,
    i: Int,
    private val fragment: ReadingFragment
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        ReadingFragment.applyFont(fragment, fonts[i])
        di.dismiss()
    }
}
