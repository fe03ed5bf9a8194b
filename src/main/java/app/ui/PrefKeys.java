/*
 * Seventeen public constants are built once in the static block on first use of the class. Each
 * pairs a fixed int with content from PrefKey or ActionKey and passes false as the third argument.
 * Callers only read them.
 */
package app.ui;

/**
 * Abstract with no instance members, so it only holds static fields.
 */
public abstract class PrefKeys {
    /**
     * Final with no initialiser, so the static block has to assign every one of these exactly
     * once.
     */
    public static final Z.b_2 prefKeyA;
    public static final Z.b_2 prefKeyB;
    public static final Z.b_2 prefKeyC;
    public static final Z.b_2 prefKeyD;
    public static final Z.b_2 prefKeyE;
    public static final Z.b_2 prefKeyF;
    public static final Z.b_2 prefKeyG;
    public static final Z.b_2 prefKeyH;
    public static final Z.b_2 prefKeyI;
    public static final Z.b_2 prefKeyJ;
    public static final Z.b_2 prefKeyK;
    public static final Z.b_2 prefKeyL;
    public static final Z.b_2 prefKeyM;
    public static final Z.b_2 prefKeyN;
    public static final Z.b_2 prefKeyO;
    public static final Z.b_2 prefKeyP;
    public static final Z.b_2 prefKeyQ;

    static {
        // Each step reads the content field before building the key, which makes PrefKey or
        // ActionKey initialise first. Fields are assigned in letter order, A to Q.
        PrefKey prefKey = PrefKey.prefKeyAContent;
        prefKeyA = new Z.b_2(-1282163516, prefKey, false);
        PrefKey prefKey2 = PrefKey.prefKeyBContent;
        prefKeyB = new Z.b_2(2123356195, prefKey2, false);
        PrefKey prefKey3 = PrefKey.prefKeyCContent;
        prefKeyC = new Z.b_2(1645848946, prefKey3, false);
        ActionKey actionKey = ActionKey.prefKeyDContent;
        // prefKeyD and prefKeyE, then H through N, take their content from ActionKey; the rest use
        // PrefKey.
        prefKeyD = new Z.b_2(-760214450, actionKey, false);
        ActionKey actionKey2 = ActionKey.prefKeyEContent;
        prefKeyE = new Z.b_2(508383568, actionKey2, false);
        PrefKey prefKey4 = PrefKey.prefKeyFContent;
        prefKeyF = new Z.b_2(1443703381, prefKey4, false);
        PrefKey prefKey5 = PrefKey.prefKeyGContent;
        prefKeyG = new Z.b_2(2078002390, prefKey5, false);
        ActionKey actionKey3 = ActionKey.prefKeyHContent;
        prefKeyH = new Z.b_2(1749927283, actionKey3, false);
        ActionKey actionKey4 = ActionKey.prefKeyIContent;
        prefKeyI = new Z.b_2(714495980, actionKey4, false);
        ActionKey actionKey5 = ActionKey.prefKeyJContent;
        prefKeyJ = new Z.b_2(204865667, actionKey5, false);
        ActionKey actionKey6 = ActionKey.prefKeyKContent;
        prefKeyK = new Z.b_2(186359674, actionKey6, false);
        ActionKey actionKey7 = ActionKey.prefKeyLContent;
        prefKeyL = new Z.b_2(1279144956, actionKey7, false);
        ActionKey actionKey8 = ActionKey.prefKeyMContent;
        prefKeyM = new Z.b_2(-2110420054, actionKey8, false);
        ActionKey actionKey9 = ActionKey.prefKeyNContent;
        prefKeyN = new Z.b_2(1573278184, actionKey9, false);
        PrefKey prefKey6 = PrefKey.prefKeyOContent;
        prefKeyO = new Z.b_2(322692355, prefKey6, false);
        PrefKey prefKey7 = PrefKey.prefKeyPContent;
        prefKeyP = new Z.b_2(1164960658, prefKey7, false);
        PrefKey prefKey8 = PrefKey.prefKeyQContent;
        prefKeyQ = new Z.b_2(842943611, prefKey8, false);
    }
}
