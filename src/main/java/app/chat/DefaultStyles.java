/*
 * Builds two shared Z.b_2 instances once, during class initialization, from fixed numeric keys and
 * two content singletons. Code reading the static fields gets these same instances.
 */
package app.chat;

public abstract class DefaultStyles {
    public static final Z.b_2 primaryStyle;
    public static final Z.b_2 secondaryStyle;

    static {
        ContentLambdas primaryContent = ContentLambdas.primaryContent;
        primaryStyle = new Z.b_2(2037938799, primaryContent, false);
        SecondaryContentLambdas secondaryContent = SecondaryContentLambdas.secondaryContent;
        secondaryStyle = new Z.b_2(-320396346, secondaryContent, false);
    }
}
