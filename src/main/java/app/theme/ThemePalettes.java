/*
 * Defines six ready-made ThemeColors palettes as static constants, each built by passing
 * twenty-six colour literals to the ThemeColors constructor in its positional order. Five are
 * built by field initializers, and primaryPalette is assigned after them, in the static block.
 * Across all six palettes, statusRunning, statusWaiting, statusError, statusPermission and
 * statusUnread use the same literals, while statusIdle and the other colours vary.
 */
package app.theme;

import androidx.compose.ui.graphics.ColorKt;

public abstract class ThemePalettes {
    /**
     * Declared without an initializer; because it is static final, the static block must assign it
     * exactly once.
     */
    public static final ThemeColors primaryPalette;
    /**
     * Arguments 19 and 20 (diffAddition and diffDeletion) are int literals without the L suffix,
     * so they go through ColorKt.Color's int overload rather than the long one, as they do in
     * every palette here. In this palette accentForeground matches surface1 and border matches
     * surface4.
     */
    public static final ThemeColors brightPalette = new ThemeColors(ColorKt.Color(4294638330L), ColorKt.Color(4294967295L), ColorKt.Color(4293980400L), ColorKt.Color(4293454056L), ColorKt.Color(4292927712L), ColorKt.Color(4294309365L), ColorKt.Color(4279900698L), ColorKt.Color(4284900966L), ColorKt.Color(4288256409L), ColorKt.Color(4292927712L), ColorKt.Color(4291875024L), ColorKt.Color(4280317002L), ColorKt.Color(4281240407L), ColorKt.Color(4294967295L), ColorKt.Color(4283076772L), ColorKt.Color(4292621637L), ColorKt.Color(4280854341L), ColorKt.Color(4294951175L), ColorKt.Color(707307333), ColorKt.Color(719074629), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4288585374L), ColorKt.Color(4283207158L));
    /**
     * Here and in the warm, cool and contrast palettes, statusIdle reuses the foregroundExtraMuted
     * literal and accentForeground reuses surface0. secondary repeats foregroundMuted here and in
     * the cool and contrast palettes, but not in the warm one.
     */
    public static final ThemeColors mutedPalette = new ThemeColors(ColorKt.Color(4279769115L), ColorKt.Color(4280163874L), ColorKt.Color(4280756010L), ColorKt.Color(4281216563L), ColorKt.Color(4282335046L), ColorKt.Color(4279505942L), ColorKt.Color(4294638330L), ColorKt.Color(4288782762L), ColorKt.Color(4285624698L), ColorKt.Color(4282335046L), ColorKt.Color(4283585115L), ColorKt.Color(4287280376L), ColorKt.Color(4289645562L), ColorKt.Color(4279769115L), ColorKt.Color(4288782762L), ColorKt.Color(4293870660L), ColorKt.Color(4280468830L), ColorKt.Color(4293571336L), ColorKt.Color(706921822), ColorKt.Color(720323652), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4285624698L), ColorKt.Color(4283207158L));
    /**
     * border repeats surface3 here and in the cool and contrast palettes, while the bright and
     * muted palettes repeat surface4 instead.
     */
    public static final ThemeColors warmPalette = new ThemeColors(ColorKt.Color(4279638048L), ColorKt.Color(4280033066L), ColorKt.Color(4280493877L), ColorKt.Color(4280954688L), ColorKt.Color(4281546829L), ColorKt.Color(4279374876L), ColorKt.Color(4293454576L), ColorKt.Color(4287336608L), ColorKt.Color(4284112752L), ColorKt.Color(4280954688L), ColorKt.Color(4282007637L), ColorKt.Color(4286356728L), ColorKt.Color(4288525562L), ColorKt.Color(4279638048L), ColorKt.Color(4285237928L), ColorKt.Color(4292894832L), ColorKt.Color(4284530832L), ColorKt.Color(4291864640L), ColorKt.Color(710983824), ColorKt.Color(719347824), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4284112752L), ColorKt.Color(4283207158L));
    public static final ThemeColors coolPalette = new ThemeColors(ColorKt.Color(4280163354L), ColorKt.Color(4280689698L), ColorKt.Color(4281216041L), ColorKt.Color(4281873714L), ColorKt.Color(4282662972L), ColorKt.Color(4279900182L), ColorKt.Color(4293979624L), ColorKt.Color(4289241758L), ColorKt.Color(4286083436L), ColorKt.Color(4281873714L), ColorKt.Color(4283057472L), ColorKt.Color(4292441943L), ColorKt.Color(4293432687L), ColorKt.Color(4280163354L), ColorKt.Color(4289241758L), ColorKt.Color(4292894816L), ColorKt.Color(4284526720L), ColorKt.Color(4291862592L), ColorKt.Color(710979712), ColorKt.Color(719347808), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4286083436L), ColorKt.Color(4283207158L));
    /**
     * destructive, success and warning reuse the literals that SyntaxThemes gives one-dark's
     * variable, string and type colours.
     */
    public static final ThemeColors contrastPalette = new ThemeColors(ColorKt.Color(4280822836L), ColorKt.Color(4281086266L), ColorKt.Color(4281546818L), ColorKt.Color(4282007628L), ColorKt.Color(4282665816L), ColorKt.Color(4280493870L), ColorKt.Color(4292665316L), ColorKt.Color(4288521652L), ColorKt.Color(4285232005L), ColorKt.Color(4282007628L), ColorKt.Color(4283060834L), ColorKt.Color(4287214842L), ColorKt.Color(4289054972L), ColorKt.Color(4280822836L), ColorKt.Color(4288521652L), ColorKt.Color(4292897909L), ColorKt.Color(4288201593L), ColorKt.Color(4293247099L), ColorKt.Color(714654585), ColorKt.Color(719350901), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4285232005L), ColorKt.Color(4283207158L));

    static {
        // The first thirteen colours go into locals so that d can be passed twice, as surface0 and
        // as accentForeground, keeping the two in step. The remaining thirteen are inlined, as in
        // the other palettes.
        long d = ColorKt.Color(4278848528L);
        long d2 = ColorKt.Color(4279506716L);
        long d3 = ColorKt.Color(4280033319L);
        long d4 = ColorKt.Color(4280559664L);
        long d5 = ColorKt.Color(4281086266L);
        long d6 = ColorKt.Color(4279243544L);
        long d7 = ColorKt.Color(4293717486L);
        long d8 = ColorKt.Color(4288324012L);
        long d9 = ColorKt.Color(4284244848L);
        long d10 = ColorKt.Color(4280954679L);
        long d11 = ColorKt.Color(4282007624L);
        long d12 = ColorKt.Color(4287280376L);
        long d13 = ColorKt.Color(4289645562L);
        // Argument count and order must match the ThemeColors constructor; since every parameter
        // is long, a shifted argument would still compile.
        primaryPalette = new ThemeColors(d, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d, ColorKt.Color(4285507747L), ColorKt.Color(4293947768L), ColorKt.Color(4285517719L), ColorKt.Color(4293112641L), ColorKt.Color(711970711), ColorKt.Color(720400760), ColorKt.Color(4283215696L), ColorKt.Color(4280391411L), ColorKt.Color(4294198070L), ColorKt.Color(4294951175L), ColorKt.Color(4285887861L), ColorKt.Color(4283207158L));
    }
}
