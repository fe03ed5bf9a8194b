/*
 * Builds twelve shared b_2 instances once, in the static initializer, and stores each in a public
 * static final field named after its int key, with Minus standing for a negative sign. Six
 * contents come from FolderPicker and six from ProviderStatusContent, and every instance gets
 * false as its third argument. Nothing is computed when a field is read; readers only get the
 * finished instances.
 */
package app.settings3;

import Z.b_2;

public abstract class ComposableLambdaSet {
    public static final b_2 lambda694541808;
    public static final b_2 lambda925484919;
    public static final b_2 lambda569585983;
    public static final b_2 lambdaMinus1248729756;
    public static final b_2 lambda47725158;
    public static final b_2 lambdaMinus1973240981;
    public static final b_2 lambdaMinus1654607839;
    public static final b_2 lambdaMinus257469544;
    public static final b_2 lambda62928409;
    public static final b_2 lambda561485211;
    public static final b_2 lambdaMinus1715059919;
    public static final b_2 lambda1636094056;

    static {
        // The naming holds only if the key matches the field name. For example, lambda694541808
        // gets key 694541808 and content694541808, and lambdaMinus1248729756 gets -1248729756. The
        // assignments need not follow declaration order, but each final field must be assigned
        // exactly once in this block.
        FolderPicker content694541808 = FolderPicker.content694541808;
        lambda694541808 = new b_2(694541808, content694541808, false);
        ProviderStatusContent content925484919 = ProviderStatusContent.content925484919;
        lambda925484919 = new b_2(925484919, content925484919, false);
        ProviderStatusContent content569585983 = ProviderStatusContent.content569585983;
        lambda569585983 = new b_2(569585983, content569585983, false);
        ProviderStatusContent contentMinus1248729756 = ProviderStatusContent.contentMinus1248729756;
        lambdaMinus1248729756 = new b_2(-1248729756, contentMinus1248729756, false);
        ProviderStatusContent content47725158 = ProviderStatusContent.content47725158;
        lambda47725158 = new b_2(47725158, content47725158, false);
        FolderPicker contentMinus1973240981 = FolderPicker.contentMinus1973240981;
        lambdaMinus1973240981 = new b_2(-1973240981, contentMinus1973240981, false);
        FolderPicker contentMinus1654607839 = FolderPicker.contentMinus1654607839;
        lambdaMinus1654607839 = new b_2(-1654607839, contentMinus1654607839, false);
        FolderPicker contentMinus257469544 = FolderPicker.contentMinus257469544;
        lambdaMinus257469544 = new b_2(-257469544, contentMinus257469544, false);
        ProviderStatusContent content62928409 = ProviderStatusContent.content62928409;
        lambda62928409 = new b_2(62928409, content62928409, false);
        ProviderStatusContent content561485211 = ProviderStatusContent.content561485211;
        lambda561485211 = new b_2(561485211, content561485211, false);
        FolderPicker contentMinus1715059919 = FolderPicker.contentMinus1715059919;
        lambdaMinus1715059919 = new b_2(-1715059919, contentMinus1715059919, false);
        FolderPicker content1636094056 = FolderPicker.content1636094056;
        lambda1636094056 = new b_2(1636094056, content1636094056, false);
    }
}
