/*
 * Thirteen public constants are created once in the static block on first use of the class. Each
 * pairs a fixed int with a content value and passes false as the third argument. Most content
 * comes from PrefKey, with two ThemeOption values and one singleton instance. The fields are only
 * read afterwards.
 */
package app.ui;

/**
 * Abstract without instance members, so only its static fields are used.
 */
public abstract class SettingKeys {
    public static final Z.b_2 settingKeyA;
    public static final Z.b_2 settingKeyB;
    public static final Z.b_2 settingKeyC;
    public static final Z.b_2 settingKeyD;
    public static final Z.b_2 settingKeyE;
    public static final Z.b_2 settingKeyF;
    public static final Z.b_2 settingKeyG;
    public static final Z.b_2 settingKeyH;
    public static final Z.b_2 settingKeyI;
    public static final Z.b_2 settingKeyJ;
    public static final Z.b_2 settingKeyK;
    public static final Z.b_2 settingKeyL;
    public static final Z.b_2 settingKeyM;

    static {
        PrefKey prefKey = PrefKey.settingKeyAContent;
        settingKeyA = new Z.b_2(-562832601, prefKey, false);
        PrefKey prefKey2 = PrefKey.settingKeyBContent;
        settingKeyB = new Z.b_2(1549425171, prefKey2, false);
        PrefKey prefKey3 = PrefKey.settingKeyCContent;
        settingKeyC = new Z.b_2(1987031818, prefKey3, false);
        PrefKey prefKey4 = PrefKey.settingKeyDContent;
        settingKeyD = new Z.b_2(-1743141961, prefKey4, false);
        PrefKey prefKey5 = PrefKey.settingKeyEContent;
        settingKeyE = new Z.b_2(-1300224804, prefKey5, false);
        PrefKey prefKey6 = PrefKey.settingKeyFContent;
        settingKeyF = new Z.b_2(-1523232877, prefKey6, false);
        PrefKey prefKey7 = PrefKey.settingKeyGContent;
        settingKeyG = new Z.b_2(1411920830, prefKey7, false);
        PrefKey prefKey8 = PrefKey.settingKeyHContent;
        settingKeyH = new Z.b_2(-1017584869, prefKey8, false);
        // settingKeyI is the one key whose content is IndexedItemContent.INSTANCE rather than a
        // field of ThemeOption or PrefKey. Reading it initialises IndexedItemContent before the
        // key is built.
        IndexedItemContent indexedItemContent = IndexedItemContent.INSTANCE;
        settingKeyI = new Z.b_2(2121001238, indexedItemContent, false);
        ThemeOption themeOption = ThemeOption.settingKeyJContent;
        settingKeyJ = new Z.b_2(1761168015, themeOption, false);
        ThemeOption themeOption2 = ThemeOption.settingKeyKContent;
        settingKeyK = new Z.b_2(1605187473, themeOption2, false);
        PrefKey prefKey9 = PrefKey.settingKeyLContent;
        settingKeyL = new Z.b_2(-599804778, prefKey9, false);
        PrefKey prefKey10 = PrefKey.settingKeyMContent;
        settingKeyM = new Z.b_2(-677795049, prefKey10, false);
    }
}
