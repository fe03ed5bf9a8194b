/*
 * Seventeen public constants are built once in the static block on first use of the class. Each
 * pairs a fixed int with content from PrefKey, ModeOption or ActionKey and passes false as the
 * third argument. Most of the content comes from ModeOption, and the fields are only read
 * afterwards.
 */
package app.ui;

/**
 * Abstract with no instance members, so it is used only through its static fields.
 */
public abstract class DeviceKeys {
    /**
     * Final without initialisers, so the static block must assign each of these exactly once or
     * the class won't compile.
     */
    public static final Z.b_2 deviceKeyA;
    public static final Z.b_2 deviceKeyB;
    public static final Z.b_2 deviceKeyC;
    public static final Z.b_2 deviceKeyD;
    public static final Z.b_2 deviceKeyE;
    public static final Z.b_2 deviceKeyF;
    public static final Z.b_2 deviceKeyG;
    public static final Z.b_2 deviceKeyH;
    public static final Z.b_2 deviceKeyI;
    public static final Z.b_2 deviceKeyJ;
    public static final Z.b_2 deviceKeyK;
    public static final Z.b_2 deviceKeyL;
    public static final Z.b_2 deviceKeyM;
    public static final Z.b_2 deviceKeyN;
    public static final Z.b_2 deviceKeyO;
    public static final Z.b_2 deviceKeyP;
    public static final Z.b_2 deviceKeyQ;

    static {
        // Assignments follow field order A to Q. Each one reads a static content field first,
        // which makes the owning class initialise before the key is built.
        PrefKey prefKey = PrefKey.deviceKeyAContent;
        deviceKeyA = new Z.b_2(1545389626, prefKey, false);
        ModeOption modeOption = ModeOption.deviceKeyBContent;
        deviceKeyB = new Z.b_2(1843621179, modeOption, false);
        ModeOption modeOption2 = ModeOption.deviceKeyCContent;
        deviceKeyC = new Z.b_2(1754006626, modeOption2, false);
        ModeOption modeOption3 = ModeOption.deviceKeyDContent;
        deviceKeyD = new Z.b_2(2005572972, modeOption3, false);
        ModeOption modeOption4 = ModeOption.deviceKeyEContent;
        deviceKeyE = new Z.b_2(1484750211, modeOption4, false);
        ModeOption modeOption5 = ModeOption.deviceKeyFContent;
        deviceKeyF = new Z.b_2(-1110853227, modeOption5, false);
        ModeOption modeOption6 = ModeOption.deviceKeyGContent;
        deviceKeyG = new Z.b_2(-1934664042, modeOption6, false);
        ModeOption modeOption7 = ModeOption.deviceKeyHContent;
        deviceKeyH = new Z.b_2(1536492439, modeOption7, false);
        ModeOption modeOption8 = ModeOption.deviceKeyIContent;
        deviceKeyI = new Z.b_2(460381556, modeOption8, false);
        PrefKey prefKey2 = PrefKey.deviceKeyJContent;
        // Together with deviceKeyA, deviceKeyJ is one of just two keys here whose content comes
        // from PrefKey.
        deviceKeyJ = new Z.b_2(2031616339, prefKey2, false);
        ModeOption modeOption9 = ModeOption.deviceKeyKContent;
        deviceKeyK = new Z.b_2(383994709, modeOption9, false);
        ActionKey actionKey = ActionKey.deviceKeyLContent;
        // ActionKey supplies content only for deviceKeyL, deviceKeyM and deviceKeyP.
        deviceKeyL = new Z.b_2(-102205315, actionKey, false);
        ActionKey actionKey2 = ActionKey.deviceKeyMContent;
        deviceKeyM = new Z.b_2(-1256389722, actionKey2, false);
        ModeOption modeOption10 = ModeOption.deviceKeyNContent;
        deviceKeyN = new Z.b_2(1772419352, modeOption10, false);
        ModeOption modeOption11 = ModeOption.deviceKeyOContent;
        deviceKeyO = new Z.b_2(-1401225267, modeOption11, false);
        ActionKey actionKey3 = ActionKey.deviceKeyPContent;
        deviceKeyP = new Z.b_2(-960416466, actionKey3, false);
        ModeOption modeOption12 = ModeOption.deviceKeyQContent;
        deviceKeyQ = new Z.b_2(-1897161655, modeOption12, false);
    }
}
