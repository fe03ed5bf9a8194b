/*
 * Creates one shared Z.b_2 from a fixed key and the textContent singleton during class
 * initialization.
 */
package app.chat;

public abstract class TextStyles {
    public static final Z.b_2 defaultStyle;

    static {
        ContentLambdas textContent = ContentLambdas.textContent;
        defaultStyle = new Z.b_2(-1208320097, textContent, false);
    }
}
