/*
 * Resolves colors from the theme and applies them to views. resolveThemeColor is the shared lookup
 * behind both the state list builder and applyTextColors. Throughout, a 0 result means nothing was
 * resolved.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView

object ColorStateHelper {
    
    /**
     * A 0 argument means the theme's colorControlNormal or colorControlActivated is used. States
     * match in order, so the first entry covers views neither checked nor focused; checked or
     * focused views get the activated color.
     */
    fun createColorStateList(ctx: Context, color: Int, activatedColor: Int): ColorStateList {
        val resolvedActivatedColor = (if (activatedColor == 0) resolveThemeColor(ctx, attrRes = ColorAttrs.colorControlActivated) else activatedColor)
        return ColorStateList(
            arrayOf(
                intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_focused)
            ),
            intArrayOf(
                if (color == 0) resolveThemeColor(ctx, attrRes = ColorAttrs.colorControlNormal) else color,
                resolvedActivatedColor,
                resolvedActivatedColor
            )
        )
    }

    fun resolveThemeColor(
        context: Context,
        colorResId: Int? = null, attrRes: Int? = null, fallbackBlock: (() -> Int)? = null
    ): Int {
        // The attribute path takes priority over colorResId. fallbackBlock runs only when the
        // attribute resolves to 0, and the TypedArray is recycled in finally even if it throws.
        if (attrRes != null) {
            val typedArray =
                context.theme.obtainStyledAttributes(intArrayOf(attrRes))
            try {
                val color = typedArray.getColor(0, 0)
                return if (color != 0 || fallbackBlock == null) {
                    color
                } else {
                    fallbackBlock()
                }
            } finally {
                typedArray.recycle()
            }
        }
        return ContextColors.getColor(context, colorResId ?: 0)
    }

    /**
     * Darkness is one minus weighted luminance; for 0xFF808080 it is 1 - 128/255 ≈ 0.498, so a 0.5
     * threshold returns false. A color of exactly 0 is never dark.
     */
    fun isDark(color: Int, threshold: Double): Boolean {
        if (color == 0) {
            return false
        }
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return darkness >= threshold
    }

    /**
     * primary and secondary are theme attribute ids; one that resolves to 0 leaves that color
     * unchanged.
     */
    fun TextView?.applyTextColors(context: Context, primary: Int?, secondary: Int?) {
        if (this == null || (primary == null && secondary == null)){
            return
        }
        primary?.let { textColor ->
            val color = resolveThemeColor(context, attrRes = textColor)
            if (color != 0) {
                setTextColor(color)
            }
        }
        secondary?.let { hintColor ->
            val color = resolveThemeColor(context, attrRes = hintColor)
            if (color != 0) {
                setHintTextColor(color)
            }
        }
    }
}
