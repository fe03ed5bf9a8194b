/*
 * Five static constants, each a Z.b_2 built from a distinct integer key, a content object and
 * false; they are created once when the class loads and then shared.
 */
package app.voice;

public abstract class ComposableLambdas {
    /**
     * This constant wraps ScreenContent.INSTANCE; the other four wrap members of
     * ButtonLabelComposable.
     */
    public static final Z.b_2 permissionScreenContent = new Z.b_2(284594523, ScreenContent.INSTANCE, false);
    public static final Z.b_2 speechActiveContent = new Z.b_2(886571139, ButtonLabelComposable.button, false);
    public static final Z.b_2 speechDoneContent = new Z.b_2(-1069473885, ButtonLabelComposable.buttonAlt, false);
    public static final Z.b_2 speechErrorContent = new Z.b_2(-1087136880, ButtonLabelComposable.textButton, false);
    public static final Z.b_2 speechIdleContent = new Z.b_2(420786277, ButtonLabelComposable.filledTonalButton, false);
}
