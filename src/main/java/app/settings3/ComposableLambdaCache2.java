/*
 * Builds nine shared b_2 instances once, during class initialization. Each field is named after
 * the int key it carries and holds a static content object plus false. Reading any field first
 * initializes this class, and that in turn reads static fields of FolderPicker,
 * ProviderStatusContent and ButtonLabelContent. Those classes are therefore initialized before the
 * field value is returned.
 */
package app.settings3;

import Z.b_2;

public abstract class ComposableLambdaCache2 {
    public static final b_2 lambdaMinus659001349;
    public static final b_2 lambdaMinus2146745156;
    public static final b_2 lambda809450924;
    public static final b_2 lambda675914378;
    public static final b_2 lambda1255663823;
    public static final b_2 lambda936866878;
    public static final b_2 lambdaMinus756221316;
    public static final b_2 lambda1020932133;
    public static final b_2 lambdaMinus884731718;

    static {
        FolderPicker contentMinus659001349 = FolderPicker.contentMinus659001349;
        lambdaMinus659001349 = new b_2(-659001349, contentMinus659001349, false);
        FolderPicker contentMinus2146745156 = FolderPicker.contentMinus2146745156;
        lambdaMinus2146745156 = new b_2(-2146745156, contentMinus2146745156, false);
        ProviderStatusContent content809450924 = ProviderStatusContent.content809450924;
        lambda809450924 = new b_2(809450924, content809450924, false);
        FolderPicker content675914378 = FolderPicker.content675914378;
        lambda675914378 = new b_2(675914378, content675914378, false);
        FolderPicker content1255663823 = FolderPicker.content1255663823;
        lambda1255663823 = new b_2(1255663823, content1255663823, false);
        ProviderStatusContent content936866878 = ProviderStatusContent.content936866878;
        lambda936866878 = new b_2(936866878, content936866878, false);
        ProviderStatusContent contentMinus756221316 = ProviderStatusContent.contentMinus756221316;
        lambdaMinus756221316 = new b_2(-756221316, contentMinus756221316, false);
        ProviderStatusContent content1020932133 = ProviderStatusContent.content1020932133;
        lambda1020932133 = new b_2(1020932133, content1020932133, false);
        // This is the only entry whose content comes from ButtonLabelContent. The other eight take
        // four contents from FolderPicker and four from ProviderStatusContent, with the key
        // matching the number in the field name.
        ButtonLabelContent contentMinus884731718 = ButtonLabelContent.contentMinus884731718;
        lambdaMinus884731718 = new b_2(-884731718, contentMinus884731718, false);
    }
}
