package widget

import android.content.Context
import android.content.res.ColorStateList
import androidx.appcompat.widget.ThemeUtils

/** AppCompat's theme colour lookups with the state sets they are paired with. */
object ThemeColors {
    @JvmField val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
    @JvmField val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)
    @JvmField val PRESSED_STATE_SET = intArrayOf(android.R.attr.state_pressed)
    @JvmField val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    @JvmField val EMPTY_STATE_SET = IntArray(0)

    fun getThemeAttrColor(context: Context, attr: Int): Int = ThemeUtils.getThemeAttrColor(context, attr)

    fun getThemeAttrColorStateList(context: Context, attr: Int): ColorStateList? =
        ThemeUtils.getThemeAttrColorStateList(context, attr)

    fun getDisabledThemeAttrColor(context: Context, attr: Int): Int = ThemeUtils.getDisabledThemeAttrColor(context, attr)
}
