/*
 * Theme choices with their style resources; fromContext picks LIGHT when the primary text color is
 * dark, else DARK.
 */
package unnamed

import android.content.Context
import net.pelnolin.ranobe.R

enum class ThemeMode(val themeRes: Int) {
    LIGHT(R.style.MD_Light), DARK(R.style.MD_Dark);

    companion object {
        fun fromContext(context: Context): ThemeMode {
            val textColor = ColorUtils.resolveColor(context, attr = android.R.attr.textColorPrimary)
            return if (ColorUtils.isDark(textColor, 0.5)) LIGHT else DARK
        }
    }
}
