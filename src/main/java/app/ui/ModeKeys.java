/*
 * Three public constants are built once when the class initialises. Each pairs a fixed int with
 * content from ActionKey or ModeOption and passes false; they are only read afterwards.
 */
package app.ui;

public abstract class ModeKeys {
    public static final Z.b_2 modeKeyA;
    public static final Z.b_2 modeKeyB;
    public static final Z.b_2 modeKeyC;

    static {
        ActionKey actionKey = ActionKey.modeKeyAContent;
        modeKeyA = new Z.b_2(1431640276, actionKey, false);
        ModeOption modeOption = ModeOption.modeKeyBContent;
        modeKeyB = new Z.b_2(965686745, modeOption, false);
        ModeOption modeOption2 = ModeOption.modeKeyCContent;
        modeKeyC = new Z.b_2(373210469, modeOption2, false);
    }
}
