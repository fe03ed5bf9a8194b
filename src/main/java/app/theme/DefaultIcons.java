/*
 * Builds, once at class load, one shared font family from two bundled font resources, registered
 * at normal and bold weight, and exposes it as iconSet.
 */
package app.theme;

import androidx.compose.ui.text.font.Font;
import androidx.compose.ui.text.font.FontListFontFamily;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.collections.ArraysKt;

public abstract class DefaultIcons {
    public static final FontListFontFamily iconSet;

    static {
        // font resource ids
        Font[] fonts = {ResourceFonts.font(2131230721, FontWeight.Companion.getNormal()), ResourceFonts.font(2131230720, FontWeight.Companion.getBold())};
        iconSet = new FontListFontFamily(ArraysKt.asList(fonts));
    }
}
