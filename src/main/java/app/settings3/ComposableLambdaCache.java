/*
 * Builds twenty shared b_2 instances once, in the static initializer that Java runs the first time
 * the class is used, and exposes them as public static final fields. Each instance gets three
 * arguments: an int key, a content object read from a static field of FolderPicker or
 * ProviderStatusContent, and false. IntPickerContent reads four of these fields and passes them as
 * the tenth argument of Q2_2.l. Because the fields are final and built only once, every reader
 * gets the same instance, not a new one per read.
 */
package app.settings3;

import Z.b_2;

public abstract class ComposableLambdaCache {
    public static final b_2 buttonLambda;
    public static final b_2 iconLambda;
    public static final b_2 labelLambda;
    public static final b_2 hintLambda;
    public static final b_2 dividerLambda;
    public static final b_2 switchLambda;
    /**
     * IntPickerContent kind 0 passes this one to Q2_2.l, paired with an IntSetterAction of kind 0.
     */
    public static final b_2 sliderLambda;
    /**
     * IntPickerContent kind 1 passes this one to Q2_2.l, paired with an IntSetterAction of kind 1.
     */
    public static final b_2 checkboxLambda;
    public static final b_2 radioLambda;
    public static final b_2 dropdownLambda;
    public static final b_2 textFieldLambda;
    public static final b_2 cardLambda;
    /**
     * IntPickerContent kind 2 passes this one to Q2_2.l, paired with an IntSetterAction of kind 2.
     */
    public static final b_2 listItemLambda;
    public static final b_2 chipLambda;
    public static final b_2 badgeLambda;
    /**
     * IntPickerContent's default branch passes this one; that branch covers kind 3 and every other
     * unmatched kind.
     */
    public static final b_2 tooltipLambda;
    public static final b_2 dialogLambda;
    public static final b_2 snackbarLambda;
    public static final b_2 titleLambda;
    public static final b_2 subtitleLambda;

    static {
        // Each entry follows one pattern: the key equals the number in the content field's name,
        // with Minus marking a negative value. So content1128791242 goes with key 1128791242, and
        // contentMinus2077664897 goes with -2077664897. The assignments run in a different order
        // from the declarations. Java requires each static final field to be assigned exactly once
        // in this block, so dropping an assignment or repeating one fails to compile.
        FolderPicker content1128791242 = FolderPicker.content1128791242;
        titleLambda = new b_2(1128791242, content1128791242, false);
        FolderPicker content1810954409 = FolderPicker.content1810954409;
        subtitleLambda = new b_2(1810954409, content1810954409, false);
        FolderPicker contentMinus2077664897 = FolderPicker.contentMinus2077664897;
        new b_2(-2077664897, contentMinus2077664897, false);
        ProviderStatusContent contentMinus1205256731 = ProviderStatusContent.contentMinus1205256731;
        buttonLambda = new b_2(-1205256731, contentMinus1205256731, false);
        FolderPicker contentMinus563306690 = FolderPicker.contentMinus563306690;
        iconLambda = new b_2(-563306690, contentMinus563306690, false);
        ProviderStatusContent content697008540 = ProviderStatusContent.content697008540;
        labelLambda = new b_2(697008540, content697008540, false);
        FolderPicker contentMinus864292683 = FolderPicker.contentMinus864292683;
        hintLambda = new b_2(-864292683, contentMinus864292683, false);
        ProviderStatusContent contentMinus1073297955 = ProviderStatusContent.contentMinus1073297955;
        dividerLambda = new b_2(-1073297955, contentMinus1073297955, false);
        ProviderStatusContent content296510619 = ProviderStatusContent.content296510619;
        switchLambda = new b_2(296510619, content296510619, false);
        FolderPicker content1660368118 = FolderPicker.content1660368118;
        sliderLambda = new b_2(1660368118, content1660368118, false);
        ProviderStatusContent content1451362846 = ProviderStatusContent.content1451362846;
        checkboxLambda = new b_2(1451362846, content1451362846, false);
        ProviderStatusContent contentMinus1473795876 = ProviderStatusContent.contentMinus1473795876;
        radioLambda = new b_2(-1473795876, contentMinus1473795876, false);
        FolderPicker contentMinus109938377 = FolderPicker.contentMinus109938377;
        dropdownLambda = new b_2(-109938377, contentMinus109938377, false);
        ProviderStatusContent contentMinus318943649 = ProviderStatusContent.contentMinus318943649;
        textFieldLambda = new b_2(-318943649, contentMinus318943649, false);
        FolderPicker contentMinus1880244872 = FolderPicker.contentMinus1880244872;
        cardLambda = new b_2(-1880244872, contentMinus1880244872, false);
        ProviderStatusContent contentMinus2089250144 = ProviderStatusContent.contentMinus2089250144;
        listItemLambda = new b_2(-2089250144, contentMinus2089250144, false);
        ProviderStatusContent contentMinus719441570 = ProviderStatusContent.contentMinus719441570;
        chipLambda = new b_2(-719441570, contentMinus719441570, false);
        FolderPicker content644415929 = FolderPicker.content644415929;
        badgeLambda = new b_2(644415929, content644415929, false);
        ProviderStatusContent content435410657 = ProviderStatusContent.content435410657;
        tooltipLambda = new b_2(435410657, content435410657, false);
        ProviderStatusContent content1805219231 = ProviderStatusContent.content1805219231;
        dialogLambda = new b_2(1805219231, content1805219231, false);
        FolderPicker contentMinus1125890566 = FolderPicker.contentMinus1125890566;
        snackbarLambda = new b_2(-1125890566, contentMinus1125890566, false);
    }
}
