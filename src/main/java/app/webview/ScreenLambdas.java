/*
 * Creates five static ComposableLambda wrappers in one static initializer, pairing ScreenActions
 * and ScreenContent objects with fixed keys.
 */
package app.webview;

public abstract class ScreenLambdas {
    public static final composable.ComposableLambda fifthLambda;
    public static final composable.ComposableLambda firstLambda;
    public static final composable.ComposableLambda fourthLambda;
    public static final composable.ComposableLambda secondLambda;
    public static final composable.ComposableLambda thirdLambda;

    static {
        // ScreenContent index 0 passes firstLambda to showDialog as content, and index 1 passes
        // thirdLambda to showSecondaryDialog.
        firstLambda = new composable.ComposableLambda(-2034017527, ScreenActions.firstAction, false);
        secondLambda = new composable.ComposableLambda(-104610023, ScreenContent.handBackContent, false);
        thirdLambda = new composable.ComposableLambda(-935488048, ScreenActions.secondAction, false);
        fourthLambda = new composable.ComposableLambda(1996645651, ScreenContent.agentContent, false);
        fifthLambda = new composable.ComposableLambda(1206777977, ScreenActions.thirdAction, false);
    }
}
