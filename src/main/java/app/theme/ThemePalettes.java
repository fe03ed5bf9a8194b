package app.theme;

import k0.I_2;

public abstract class ThemePalettes {
    /**
     * Assigned in the static block below. That block runs after the five initialisers that follow,
     * so any of those initialisers would see this field as null.
     */
    public static final ThemeColors primaryPalette;
    /**
     * Arguments follow ThemeColors constructor order. The 21st to 24th and the 26th values are
     * identical in every palette, so a change to one of those status colors must be repeated in
     * all six. Here the 14th value, accentForeground, repeats surface1, and warning repeats
     * statusPermission.
     */
    public static final ThemeColors brightPalette = new ThemeColors(I_2.d(4294638330L), I_2.d(4294967295L), I_2.d(4293980400L), I_2.d(4293454056L), I_2.d(4292927712L), I_2.d(4294309365L), I_2.d(4279900698L), I_2.d(4284900966L), I_2.d(4288256409L), I_2.d(4292927712L), I_2.d(4291875024L), I_2.d(4280317002L), I_2.d(4281240407L), I_2.d(4294967295L), I_2.d(4283076772L), I_2.d(4292621637L), I_2.d(4280854341L), I_2.d(4294951175L), I_2.c(707307333), I_2.c(719074629), I_2.d(4283215696L), I_2.d(4280391411L), I_2.d(4294198070L), I_2.d(4294951175L), I_2.d(4288585374L), I_2.d(4283207158L));
    /**
     * As in the other dark palettes, accentForeground, the 14th value, repeats surface0, the 1st.
     * The 19th and 20th values, diffAddition and diffDeletion, go through I_2.c with an int, not
     * I_2.d with a long like the rest.
     */
    public static final ThemeColors mutedPalette = new ThemeColors(I_2.d(4279769115L), I_2.d(4280163874L), I_2.d(4280756010L), I_2.d(4281216563L), I_2.d(4282335046L), I_2.d(4279505942L), I_2.d(4294638330L), I_2.d(4288782762L), I_2.d(4285624698L), I_2.d(4282335046L), I_2.d(4283585115L), I_2.d(4287280376L), I_2.d(4289645562L), I_2.d(4279769115L), I_2.d(4288782762L), I_2.d(4293870660L), I_2.d(4280468830L), I_2.d(4293571336L), I_2.c(706921822), I_2.c(720323652), I_2.d(4283215696L), I_2.d(4280391411L), I_2.d(4294198070L), I_2.d(4294951175L), I_2.d(4285624698L), I_2.d(4283207158L));
    public static final ThemeColors warmPalette = new ThemeColors(I_2.d(4279638048L), I_2.d(4280033066L), I_2.d(4280493877L), I_2.d(4280954688L), I_2.d(4281546829L), I_2.d(4279374876L), I_2.d(4293454576L), I_2.d(4287336608L), I_2.d(4284112752L), I_2.d(4280954688L), I_2.d(4282007637L), I_2.d(4286356728L), I_2.d(4288525562L), I_2.d(4279638048L), I_2.d(4285237928L), I_2.d(4292894832L), I_2.d(4284530832L), I_2.d(4291864640L), I_2.c(710983824), I_2.c(719347824), I_2.d(4283215696L), I_2.d(4280391411L), I_2.d(4294198070L), I_2.d(4294951175L), I_2.d(4284112752L), I_2.d(4283207158L));
    public static final ThemeColors coolPalette = new ThemeColors(I_2.d(4280163354L), I_2.d(4280689698L), I_2.d(4281216041L), I_2.d(4281873714L), I_2.d(4282662972L), I_2.d(4279900182L), I_2.d(4293979624L), I_2.d(4289241758L), I_2.d(4286083436L), I_2.d(4281873714L), I_2.d(4283057472L), I_2.d(4292441943L), I_2.d(4293432687L), I_2.d(4280163354L), I_2.d(4289241758L), I_2.d(4292894816L), I_2.d(4284526720L), I_2.d(4291862592L), I_2.c(710979712), I_2.c(719347808), I_2.d(4283215696L), I_2.d(4280391411L), I_2.d(4294198070L), I_2.d(4294951175L), I_2.d(4286083436L), I_2.d(4283207158L));
    public static final ThemeColors contrastPalette = new ThemeColors(I_2.d(4280822836L), I_2.d(4281086266L), I_2.d(4281546818L), I_2.d(4282007628L), I_2.d(4282665816L), I_2.d(4280493870L), I_2.d(4292665316L), I_2.d(4288521652L), I_2.d(4285232005L), I_2.d(4282007628L), I_2.d(4283060834L), I_2.d(4287214842L), I_2.d(4289054972L), I_2.d(4280822836L), I_2.d(4288521652L), I_2.d(4292897909L), I_2.d(4288201593L), I_2.d(4293247099L), I_2.c(714654585), I_2.c(719350901), I_2.d(4283215696L), I_2.d(4280391411L), I_2.d(4294198070L), I_2.d(4294951175L), I_2.d(4285232005L), I_2.d(4283207158L));

    static {
        // Surface0 is held in a local because it is passed twice: once as the first argument and
        // again as accentForeground. That keeps the two equal in this palette.
        long d = I_2.d(4278848528L);
        long d2 = I_2.d(4279506716L);
        long d3 = I_2.d(4280033319L);
        long d4 = I_2.d(4280559664L);
        long d5 = I_2.d(4281086266L);
        long d6 = I_2.d(4279243544L);
        long d7 = I_2.d(4293717486L);
        long d8 = I_2.d(4288324012L);
        long d9 = I_2.d(4284244848L);
        long d10 = I_2.d(4280954679L);
        long d11 = I_2.d(4282007624L);
        long d12 = I_2.d(4287280376L);
        long d13 = I_2.d(4289645562L);
        primaryPalette = new ThemeColors(d, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d, I_2.d(4285507747L), I_2.d(4293947768L), I_2.d(4285517719L), I_2.d(4293112641L), I_2.c(711970711), I_2.c(720400760), I_2.d(4283215696L), I_2.d(4280391411L), I_2.d(4294198070L), I_2.d(4294951175L), I_2.d(4285887861L), I_2.d(4283207158L));
    }
}
