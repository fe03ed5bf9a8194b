package app.theme;

import java.util.Map;

import k0.I_2;

import r3.z_2;

public abstract class SyntaxThemes {
    public static final SyntaxTheme oneDark = new SyntaxTheme(I_2.d(4291197149L), I_2.d(4288201593L), I_2.d(4284244848L), I_2.d(4291926630L), I_2.d(4284592111L), I_2.d(4293247099L), I_2.d(4292897909L), I_2.d(4283872962L));
    /**
     * Keys are the lowercase hyphenated names below, matched as exact strings. The "one-dark"
     * entry holds the very same instance as oneDark.
     */
    public static final Map themesByName;

    static {
        // Each pair is the name, then the theme. The three inline themes pass the same value for
        // keyword and operator.
        q3.i_2[] themePairs = {new q3.i_2("one-dark", oneDark), new q3.i_2("monokai", new SyntaxTheme(I_2.d(4294518386L), I_2.d(4293319540L), I_2.d(4285886814L), I_2.d(4289626623L), I_2.d(4289126958L), I_2.d(4284930543L), I_2.d(4294809375L), I_2.d(4294518386L))), new q3.i_2("github-dark", new SyntaxTheme(I_2.d(4294933362L), I_2.d(4289058559L), I_2.d(4287337630L), I_2.d(4286169343L), I_2.d(4291995903L), I_2.d(4294944343L), I_2.d(4294943128L), I_2.d(4294933362L))), new q3.i_2("solarized-dark", new SyntaxTheme(I_2.d(4286945536L), I_2.d(4280983960L), I_2.d(4283985525L), I_2.d(4292032130L), I_2.d(4280716242L), I_2.d(4290087168L), I_2.d(4280716242L), I_2.d(4286945536L)))};
        themesByName = z_2.S(themePairs);
    }
}
