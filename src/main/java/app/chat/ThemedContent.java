/*
 * Composable lambdas that draw an AnnotatedText with a style derived from the captured one.
 * Variants 0 and 2 draw the text directly through AppText.render. Variant 1 places a new variant-0
 * instance, holding the same text and style, inside Surface.content. Each branch skips its work
 * when the composer allows skipping and the flags show no change.
 */
package app.chat;

import functions.Function2;
import lambdas.ComposableLambdas;
import result.UnitValue;
import runtime.Composer;
import surfaces.Surface;
import text.AnnotatedText;
import text.TextStyle2;
import widgets.AppText;

public final class ThemedContent implements Function2 {
    public final int variant;
    public final AnnotatedText text;
    public final TextStyle2 style;

    public ThemedContent(AnnotatedText text, TextStyle2 style, int variant) {
        this.variant = variant;
        this.text = text;
        this.style = style;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        switch (variant) {
            case 0:
                {
                    Composer composer = (Composer) o;
                    // Skip when nothing changed and the composer allows skipping
                    if ((((Number) o1).intValue() & 3) == 2 && composer.isSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // The drawn style comes from TextStyle2.copyWith applied to the captured
                        // style, not from the captured style itself.
                        TextStyle2 textStyle = TextStyle2.copyWith(style, 0L, 0L, null, null, 0L, 0, 3, 0L, null, null,
                                16711679);
                        // Apart from the text, the derived style and the composer, every argument
                        // is a fixed value that is the same on every call.
                        AppText.render(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                null, textStyle, composer, 0, 0, 131070);
                    }
                    return UnitValue.value;
                }
            case 1:
                {
                    Composer composer = (Composer) o;
                    // Same skip test as variant 0.
                    if ((((Number) o1).intValue() & 3) == 2 && composer.isSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // The inner lambda is a new ThemedContent with variant 0, so the surface's
                        // content reuses the direct text drawing with the same text and style.
                        Surface.content(null,
                                ComposableLambdas.composableLambda(-501586944, new ThemedContent(text, style, 0), composer),
                                composer, 48);
                    }
                    return UnitValue.value;
                }
            default:
                {
                    Composer composer = (Composer) o;
                    if ((((Number) o1).intValue() & 3) == 2 && composer.isSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Same style derivation and drawing as variant 0, reached for every value
                        // other than 0 and 1.
                        TextStyle2 textStyle = TextStyle2.copyWith(style, 0L, 0L, null, null, 0L, 0, 3, 0L, null, null,
                                16711679);
                        AppText.render(text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                null, textStyle, composer, 0, 0, 131070);
                    }
                    return UnitValue.value;
                }
        }
    }
}
