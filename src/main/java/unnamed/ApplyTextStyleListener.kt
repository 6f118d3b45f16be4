/*
 * Dialog button handler that forgets the saved reading text color and restyles the HTML text view
 * from the base appearance, as long as the fragment's activity exists and is not finishing.
 */
package unnamed

import android.content.DialogInterface
import android.util.TypedValue
import androidx.core.widget.TextViewCompat
import android.preference.PreferenceManager
import net.pelnolin.ranobe.R
import org.sufficientlysecure.htmltextview.HtmlTextView

class ApplyTextStyleListener(val owner: ReadingFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val activity = owner.activity ?: return
        if (!activity.isFinishing) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("text_color").apply()
            // Resetting to the base style also resets the text size, so the saved size (default 14
            // sp) and font family (default "Sans-Serif") are applied again afterwards.
            TextViewCompat.setTextAppearance(owner.cachedViewById(R.id.htmlText) as HtmlTextView, R.style.TextAppearance_AppCompat_Small)
            val fontSize = PreferenceManager.getDefaultSharedPreferences(owner.activity).getInt("font_size_sp", 14)
            (owner.cachedViewById(R.id.htmlText) as HtmlTextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
            val fontFamily = PreferenceManager.getDefaultSharedPreferences(owner.activity).getString("font_family", "Sans-Serif")!!
            owner.setFontFamily(fontFamily)
        }
    }
}
