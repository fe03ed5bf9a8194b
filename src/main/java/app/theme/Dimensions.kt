package app.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** Spacing shared by the screens. */
object Dimensions {
    val horizontalPadding = 16.dp
    val verticalPadding = 8.dp
    val contentSpacing = 16.dp
    val sectionSpacing = 24.dp
    val itemSpacing = 8.dp
    val spacing = 8.dp
    val textSpacing = 4.dp
    val headerTop = 16.dp
    val headerBottom = 8.dp
}

/** Row metrics of code blocks. */
object Dimens {
    val rowPadding = 12.dp
    val rowSpacing = 8.dp
}

object Spacing {
    val small = 8.dp
    val large = 24.dp
    val itemSpacing = 12.dp
    val contentPadding = 16.dp
}

object AppShapes {
    val card = RoundedCornerShape(12.dp)
}

/** The bundled monospace family (regular and bold) used for code. */
val codeFontFamily: FontFamily get() = DefaultIcons.iconSet

object AppFonts {
    val codeFontFamily: FontFamily get() = DefaultIcons.iconSet
}
