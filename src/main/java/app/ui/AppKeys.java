/*
 * Eleven public constants are created once, when the class is first initialised. Each pairs a
 * fixed int with a content value read from ThemeOption or PrefKey, and each passes false as the
 * third argument. After that the fields are only read.
 */
package app.ui;

/**
 * Abstract and without instance members, so it can't be instantiated directly and only holds these
 * static fields.
 */
public abstract class AppKeys {
    public static final Z.b_2 appKeyA;
    public static final Z.b_2 appKeyB;
    public static final Z.b_2 appKeyC;
    public static final Z.b_2 appKeyD;
    public static final Z.b_2 appKeyE;
    public static final Z.b_2 appKeyF;
    public static final Z.b_2 appKeyG;
    public static final Z.b_2 appKeyH;
    public static final Z.b_2 appKeyI;
    public static final Z.b_2 appKeyJ;
    public static final Z.b_2 appKeyK;

    static {
        // Reading ThemeOption's and PrefKey's static fields here makes the JVM initialise those
        // classes before the matching key is built. Every final field above must be assigned
        // exactly once in this block, or the class won't compile.
        ThemeOption themeOption = ThemeOption.appKeyAContent;
        appKeyA = new Z.b_2(1968080745, themeOption, false);
        ThemeOption themeOption2 = ThemeOption.appKeyBContent;
        appKeyB = new Z.b_2(1402215683, themeOption2, false);
        ThemeOption themeOption3 = ThemeOption.appKeyCContent;
        appKeyC = new Z.b_2(-1830427178, themeOption3, false);
        PrefKey prefKey = PrefKey.appKeyDContent;
        appKeyD = new Z.b_2(-735254748, prefKey, false);
        PrefKey prefKey2 = PrefKey.appKeyEContent;
        appKeyE = new Z.b_2(-113510341, prefKey2, false);
        PrefKey prefKey3 = PrefKey.appKeyFContent;
        appKeyF = new Z.b_2(2108920397, prefKey3, false);
        PrefKey prefKey4 = PrefKey.appKeyGContent;
        appKeyG = new Z.b_2(1955147342, prefKey4, false);
        PrefKey prefKey5 = PrefKey.appKeyHContent;
        appKeyH = new Z.b_2(1801374287, prefKey5, false);
        PrefKey prefKey6 = PrefKey.appKeyIContent;
        appKeyI = new Z.b_2(-306520276, prefKey6, false);
        PrefKey prefKey7 = PrefKey.appKeyJContent;
        appKeyJ = new Z.b_2(1573006347, prefKey7, false);
        PrefKey prefKey8 = PrefKey.appKeyKContent;
        appKeyK = new Z.b_2(1265460237, prefKey8, false);
    }
}
