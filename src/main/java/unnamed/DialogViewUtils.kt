/*
 * Fills a dialog's message TextView and sizes the dialog window to the screen. setMessageText
 * prefers explicit text over a string resource and hides the view when it has neither.
 * adjustWindowSize caps the window width and the content view's height using the display size and
 * the dialog margin dimensions.
 */
package unnamed

import android.graphics.Point
import android.graphics.Typeface
import android.view.View
import android.view.WindowManager
import android.widget.TextView

object DialogViewUtils {
    @JvmStatic
    fun setMessageText(
        dialog: FragmentHost,
        view: TextView,
        res: Int?,
        optionalText: CharSequence?,
        fallback: Int,
        typeface: Typeface?,
        contentColorAttr: Int?
    ) {
        // Explicit text wins; otherwise res, then fallback, is looked up, and an id of 0 means no
        // text. Example: optionalText null, res null and fallback 0 leave cs null, so the view is
        // hidden.
        var cs: CharSequence? = optionalText
        if (cs == null) {
            val r = res ?: fallback
            cs = if (r != 0) {
                dialog.dialogContext.resources.getText(r)
            } else {
                null
            }
        }

        if (cs != null) {
            // The parent is made visible too, while the else branch hides only the view and leaves
            // the parent as it is.
            val parent = view.parent as View
            parent.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
            view.text = cs
            typeface?.let {
                view.typeface = it
            }
            ColorStateHelper.applyTextColors(view, dialog.dialogContext, contentColorAttr, null)
        } else {
            view.visibility = View.GONE
        }
    }

    @JvmStatic
    fun adjustWindowSize(dialog: FragmentHost, maxWidth: Int?) {
        val adjustableWindow = dialog.window ?: return
        adjustableWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val wm = adjustableWindow.windowManager
        if (wm != null) {
            // A max width of exactly 0 leaves the window size as it is, and null falls back to the
            // md_dialog_max_width dimension.
            if (maxWidth != null && maxWidth == 0) {
                return
            }
            val display = wm.defaultDisplay
            val displaySize = Point()
            display.getSize(displaySize)
            val displayWidth = displaySize.x
            val displayHeight = displaySize.y
            val r = dialog.context.resources
            val windowVerticalMargin = r.getDimensionPixelSize(DimenIds.md_dialog_vertical_margin)
            val windowHorizontalMargin = r.getDimensionPixelSize(DimenIds.md_dialog_horizontal_margin)
            val horizontalPadding = windowHorizontalMargin * 2
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(adjustableWindow.attributes)

            val dialogMaxWidth = maxWidth ?: dialog.context.resources
                .getDimensionPixelSize(DimenIds.md_dialog_max_width)
            // Example: a 1080 px wide display with a 32 px horizontal margin gives 1016, so a 600
            // px limit stays 600; on a 500 px display the width becomes 436.
            val newWidth = dialogMaxWidth.coerceAtMost(displayWidth - horizontalPadding)
            dialog.contentView.maxHeight = displayHeight - windowVerticalMargin * 2
            layoutParams.width = newWidth
            adjustableWindow.attributes = layoutParams
        }
    }
}
