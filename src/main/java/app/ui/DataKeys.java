/*
 * Thirty public constants, lowercase a to z plus uppercase A to D, are built once in the static
 * block when the class is first initialised. Each pairs a fixed int with a content value drawn
 * from ModeOption, SwitchComposable or ActionKey, and passes false as the third argument. The
 * content kinds are interleaved rather than grouped, so the assignments in the static block follow
 * the field letters, not the content type. Callers only read the fields.
 */
package app.ui;

/**
 * Abstract with no instance members, so the class can't be instantiated directly. It is reached
 * only through its static fields, and touching any of them runs the whole static block once.
 */
public abstract class DataKeys {
    /**
     * Final without an initialiser, so each of these fields has to be assigned exactly once inside
     * the static block. Dropping or duplicating an assignment there is a compile error.
     */
    public static final Z.b_2 dataKeyLowerA;
    public static final Z.b_2 dataKeyLowerB;
    public static final Z.b_2 dataKeyLowerC;
    public static final Z.b_2 dataKeyLowerD;
    public static final Z.b_2 dataKeyLowerE;
    public static final Z.b_2 dataKeyLowerF;
    public static final Z.b_2 dataKeyLowerG;
    public static final Z.b_2 dataKeyLowerH;
    public static final Z.b_2 dataKeyLowerI;
    public static final Z.b_2 dataKeyLowerJ;
    public static final Z.b_2 dataKeyLowerK;
    public static final Z.b_2 dataKeyLowerL;
    public static final Z.b_2 dataKeyLowerM;
    public static final Z.b_2 dataKeyLowerN;
    public static final Z.b_2 dataKeyLowerO;
    public static final Z.b_2 dataKeyLowerP;
    public static final Z.b_2 dataKeyLowerQ;
    public static final Z.b_2 dataKeyLowerR;
    public static final Z.b_2 dataKeyLowerS;
    public static final Z.b_2 dataKeyLowerT;
    public static final Z.b_2 dataKeyLowerU;
    public static final Z.b_2 dataKeyLowerV;
    public static final Z.b_2 dataKeyLowerW;
    public static final Z.b_2 dataKeyLowerX;
    public static final Z.b_2 dataKeyLowerY;
    public static final Z.b_2 dataKeyLowerZ;
    /**
     * The uppercase names continue the same sequence after the lowercase run and are built by the
     * same pattern.
     */
    public static final Z.b_2 dataKeyUpperA;
    public static final Z.b_2 dataKeyUpperB;
    public static final Z.b_2 dataKeyUpperC;
    public static final Z.b_2 dataKeyUpperD;

    static {
        // Each step reads a static content field from another class first, which forces that class
        // to initialise before the key is constructed. If that class read a field of this one
        // during its own initialisation, it would see null there.
        ModeOption modeOption = ModeOption.dataKeyLowerAContent;
        dataKeyLowerA = new Z.b_2(-465146637, modeOption, false);
        ModeOption modeOption2 = ModeOption.dataKeyLowerBContent;
        dataKeyLowerB = new Z.b_2(-1849015766, modeOption2, false);
        ModeOption modeOption3 = ModeOption.dataKeyLowerCContent;
        dataKeyLowerC = new Z.b_2(-763657941, modeOption3, false);
        ModeOption modeOption4 = ModeOption.dataKeyOrphanAContent;
        new Z.b_2(1403951442, modeOption4, false);
        ModeOption modeOption5 = ModeOption.dataKeyOrphanBContent;
        new Z.b_2(161319002, modeOption5, false);
        SwitchComposable switchComposable = SwitchComposable.dataKeyOrphanCContent;
        new Z.b_2(-674727407, switchComposable, false);
        SwitchComposable switchComposable2 = SwitchComposable.dataKeyOrphanDContent;
        new Z.b_2(1101813892, switchComposable2, false);
        SwitchComposable switchComposable3 = SwitchComposable.dataKeyOrphanEContent;
        new Z.b_2(50686651, switchComposable3, false);
        SwitchComposable switchComposable4 = SwitchComposable.dataKeyLowerDContent;
        // The content here comes from SwitchComposable rather than ModeOption. The Z.b_2
        // constructor's second parameter must therefore accept every content class used in this
        // block.
        dataKeyLowerD = new Z.b_2(119363478, switchComposable4, false);
        ActionKey actionKey = ActionKey.dataKeyLowerEContent;
        // From here on, ActionKey supplies the content for many keys, mixed with ModeOption key by
        // key. Changing the source for one field changes only that field's content.
        dataKeyLowerE = new Z.b_2(1044758403, actionKey, false);
        ModeOption modeOption6 = ModeOption.dataKeyLowerFContent;
        dataKeyLowerF = new Z.b_2(-2102003311, modeOption6, false);
        ActionKey actionKey2 = ActionKey.dataKeyLowerGContent;
        dataKeyLowerG = new Z.b_2(-1873678342, actionKey2, false);
        ActionKey actionKey3 = ActionKey.dataKeyLowerHContent;
        dataKeyLowerH = new Z.b_2(-606183129, actionKey3, false);
        ModeOption modeOption7 = ModeOption.dataKeyLowerIContent;
        dataKeyLowerI = new Z.b_2(42491871, modeOption7, false);
        ModeOption modeOption8 = ModeOption.dataKeyLowerJContent;
        dataKeyLowerJ = new Z.b_2(-1575490915, modeOption8, false);
        ActionKey actionKey4 = ActionKey.dataKeyLowerKContent;
        dataKeyLowerK = new Z.b_2(-648344011, actionKey4, false);
        ActionKey actionKey5 = ActionKey.dataKeyLowerLContent;
        dataKeyLowerL = new Z.b_2(1647923104, actionKey5, false);
        ModeOption modeOption9 = ModeOption.dataKeyLowerMContent;
        dataKeyLowerM = new Z.b_2(-2116429664, modeOption9, false);
        ActionKey actionKey6 = ActionKey.dataKeyLowerNContent;
        dataKeyLowerN = new Z.b_2(-1002416105, actionKey6, false);
        ActionKey actionKey7 = ActionKey.dataKeyLowerOContent;
        dataKeyLowerO = new Z.b_2(1445561724, actionKey7, false);
        ModeOption modeOption10 = ModeOption.dataKeyLowerPContent;
        dataKeyLowerP = new Z.b_2(-285332790, modeOption10, false);
        ModeOption modeOption11 = ModeOption.dataKeyLowerQContent;
        dataKeyLowerQ = new Z.b_2(-1643363149, modeOption11, false);
        ActionKey actionKey8 = ActionKey.dataKeyLowerRContent;
        dataKeyLowerR = new Z.b_2(-342832035, actionKey8, false);
        ModeOption modeOption12 = ModeOption.dataKeyLowerSContent;
        dataKeyLowerS = new Z.b_2(-2022709269, modeOption12, false);
        ActionKey actionKey9 = ActionKey.dataKeyLowerTContent;
        dataKeyLowerT = new Z.b_2(-1234749036, actionKey9, false);
        ActionKey actionKey10 = ActionKey.dataKeyLowerUContent;
        dataKeyLowerU = new Z.b_2(548778720, actionKey10, false);
        ModeOption modeOption13 = ModeOption.dataKeyLowerVContent;
        dataKeyLowerV = new Z.b_2(-15879938, modeOption13, false);
        ModeOption modeOption14 = ModeOption.dataKeyLowerWContent;
        dataKeyLowerW = new Z.b_2(-959874756, modeOption14, false);
        ModeOption modeOption15 = ModeOption.dataKeyLowerXContent;
        dataKeyLowerX = new Z.b_2(1993446205, modeOption15, false);
        ActionKey actionKey11 = ActionKey.dataKeyLowerYContent;
        dataKeyLowerY = new Z.b_2(-1750613229, actionKey11, false);
        ActionKey actionKey12 = ActionKey.dataKeyLowerZContent;
        dataKeyLowerZ = new Z.b_2(-1677596934, actionKey12, false);
        ActionKey actionKey13 = ActionKey.dataKeyUpperAContent;
        // Uppercase A to D follow the same pairing of int and content as the lowercase keys.
        // dataKeyUpperB is the only one of the four whose content comes from ModeOption.
        dataKeyUpperA = new Z.b_2(-1256130817, actionKey13, false);
        ModeOption modeOption16 = ModeOption.dataKeyUpperBContent;
        dataKeyUpperB = new Z.b_2(293770196, modeOption16, false);
        ActionKey actionKey14 = ActionKey.dataKeyUpperCContent;
        dataKeyUpperC = new Z.b_2(1298412747, actionKey14, false);
        ActionKey actionKey15 = ActionKey.dataKeyUpperDContent;
        // This is the last assignment of the block. Once it finishes, all thirty fields hold
        // objects created here.
        dataKeyUpperD = new Z.b_2(-1507047760, actionKey15, false);
    }
}
