/*
 * Builds five ComposableLambda wrappers once, in the static initializer, and exposes them as
 * public static final fields, so every read returns the same instance. Fields 1 to 3 wrap
 * ChatLambdaSetOne entries B1 to B3, and fields 4 and 5 wrap ChatLambdaSetTwo entries B4 and B5.
 * Each wrapper gets its own integer constant and false as the last argument.
 */
package app.chat;

import compose.internal.ComposableLambda;

public abstract class LambdaCacheB {
    public static final ComposableLambda lambda1;
    public static final ComposableLambda lambda2;
    public static final ComposableLambda lambda3;
    public static final ComposableLambda lambda4;
    public static final ComposableLambda lambda5;

    static {
        ChatLambdaSetOne chatLambdaSetOne = ChatLambdaSetOne.LAMBDA_B1;
        lambda1 = new ComposableLambda(1438999815, chatLambdaSetOne, false);
        ChatLambdaSetOne chatLambdaSetOne2 = ChatLambdaSetOne.LAMBDA_B2;
        lambda2 = new ComposableLambda(-1277934410, chatLambdaSetOne2, false);
        ChatLambdaSetOne chatLambdaSetOne3 = ChatLambdaSetOne.LAMBDA_B3;
        lambda3 = new ComposableLambda(-1105130977, chatLambdaSetOne3, false);
        ChatLambdaSetTwo chatLambdaSetTwo = ChatLambdaSetTwo.LAMBDA_B4;
        lambda4 = new ComposableLambda(458863193, chatLambdaSetTwo, false);
        ChatLambdaSetTwo chatLambdaSetTwo2 = ChatLambdaSetTwo.LAMBDA_B5;
        lambda5 = new ComposableLambda(-1686145086, chatLambdaSetTwo2, false);
    }
}
