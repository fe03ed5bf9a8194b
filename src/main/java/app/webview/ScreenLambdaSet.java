/*
 * Wraps fixed function objects from ScreenActions and ScreenContent in static ComposableLambda
 * instances. Each instance gets its own integer key and false as the third argument, and all are
 * created once when the class initializes.
 */
package app.webview;

public abstract class ScreenLambdaSet {
    public static final composable.ComposableLambda fourthActionLambda = new composable.ComposableLambda(498754990, ScreenActions.fourthAction, false);
    public static final composable.ComposableLambda fifthActionLambda = new composable.ComposableLambda(-744954719, ScreenActions.fifthAction, false);
    public static final composable.ComposableLambda errorLambda = new composable.ComposableLambda(-1317723749, ScreenContent.errorContent, false);
    public static final composable.ComposableLambda retryLambda = new composable.ComposableLambda(362745146, ScreenContent.retryContent, false);
    /**
     * arrowLambda wraps index 4, which draws chatIcon. The arrow vector comes from offlineLambda,
     * which wraps index 5.
     */
    public static final composable.ComposableLambda arrowLambda = new composable.ComposableLambda(305377993, ScreenContent.arrowContent, false);
    public static final composable.ComposableLambda offlineLambda = new composable.ComposableLambda(-1601952910, ScreenContent.offlineContent, false);
    /**
     * loadingLambda wraps index 6, the refresh icon, and emptyLambda wraps index 7, the default
     * text branch.
     */
    public static final composable.ComposableLambda loadingLambda = new composable.ComposableLambda(1656003985, ScreenContent.loadingContent, false);
    public static final composable.ComposableLambda emptyLambda = new composable.ComposableLambda(-986971812, ScreenContent.emptyContent, false);
    public static final composable.ComposableLambda sixthActionLambda = new composable.ComposableLambda(-1559763053, ScreenActions.sixthAction, false);
}
