/*
 * Three public constants are built once when the class initialises. Each pairs a fixed int with
 * content from ThemeOption and passes false; callers only read them.
 */
package app.ui;

public abstract class ThemeKeys {
    public static final Z.b_2 themeKeyA;
    public static final Z.b_2 themeKeyB;
    public static final Z.b_2 themeKeyC;

    static {
        ThemeOption themeOption = ThemeOption.themeKeyAContent;
        themeKeyA = new Z.b_2(1321832967, themeOption, false);
        ThemeOption themeOption2 = ThemeOption.themeKeyBContent;
        themeKeyB = new Z.b_2(1328393632, themeOption2, false);
        ThemeOption themeOption3 = ThemeOption.themeKeyCContent;
        themeKeyC = new Z.b_2(-1986773776, themeOption3, false);
    }
}
