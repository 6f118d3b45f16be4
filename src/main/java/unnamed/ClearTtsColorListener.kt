/*
 * Dialog click handler that removes the saved tts_text_color preference, doing nothing once the
 * fragment has no activity or its activity is finishing.
 */
package unnamed

import android.content.DialogInterface

internal class ClearTtsColorListener(private val fragment: ReadingFragment) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        val ctx = fragment.activity ?: return
        if (ctx.isFinishing) {
            return
        }
        val sp = PreferenceHelper.getDefaultSharedPreferences(ctx)
        sp.edit().remove("tts_text_color").apply()

    }
}
