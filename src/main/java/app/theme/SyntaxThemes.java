/*
 * Defines the built-in syntax themes and a name-keyed lookup of them, built once at class load;
 * oneDark can also be read directly as a field.
 */
package app.theme;

import java.util.Map;

import androidx.compose.ui.graphics.ColorKt;

import kotlin.collections.MapsKt;

public abstract class SyntaxThemes {
    /**
     * Field initializers and static blocks run in textual order, so this is set before the static
     * block builds the one-dark pair.
     */
    public static final SyntaxTheme oneDark = new SyntaxTheme(ColorKt.Color(4291197149L), ColorKt.Color(4288201593L), ColorKt.Color(4284244848L), ColorKt.Color(4291926630L), ColorKt.Color(4284592111L), ColorKt.Color(4293247099L), ColorKt.Color(4292897909L), ColorKt.Color(4283872962L));
    public static final Map themesByName;

    static {
        kotlin.Pair[] themePairs = {new kotlin.Pair("one-dark", oneDark), new kotlin.Pair("monokai", new SyntaxTheme(ColorKt.Color(4294518386L), ColorKt.Color(4293319540L), ColorKt.Color(4285886814L), ColorKt.Color(4289626623L), ColorKt.Color(4289126958L), ColorKt.Color(4284930543L), ColorKt.Color(4294809375L), ColorKt.Color(4294518386L))), new kotlin.Pair("github-dark", new SyntaxTheme(ColorKt.Color(4294933362L), ColorKt.Color(4289058559L), ColorKt.Color(4287337630L), ColorKt.Color(4286169343L), ColorKt.Color(4291995903L), ColorKt.Color(4294944343L), ColorKt.Color(4294943128L), ColorKt.Color(4294933362L))), new kotlin.Pair("solarized-dark", new SyntaxTheme(ColorKt.Color(4286945536L), ColorKt.Color(4280983960L), ColorKt.Color(4283985525L), ColorKt.Color(4292032130L), ColorKt.Color(4280716242L), ColorKt.Color(4290087168L), ColorKt.Color(4280716242L), ColorKt.Color(4286945536L)))};
        // mapOf keeps the pairs' order and, on a repeated key, keeps the last value; the four
        // names here are distinct.
        themesByName = MapsKt.mapOf(themePairs);
    }
}
