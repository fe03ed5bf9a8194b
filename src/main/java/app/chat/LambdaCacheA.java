/*
 * Builds two shared ComposableLambda wrappers once, at class initialization, around
 * ChatLambdaSetOne.LAMBDA_A1 and ChatLambdaSetTwo.LAMBDA_A2, each with its own integer constant
 * and false.
 */
package app.chat;

import compose.internal.ComposableLambda;

public abstract class LambdaCacheA {
    public static final ComposableLambda lambda1;
    public static final ComposableLambda lambda2;

    static {
        ChatLambdaSetOne chatLambdaSetOne = ChatLambdaSetOne.LAMBDA_A1;
        lambda1 = new ComposableLambda(1284802779, chatLambdaSetOne, false);
        ChatLambdaSetTwo chatLambdaSetTwo = ChatLambdaSetTwo.LAMBDA_A2;
        lambda2 = new ComposableLambda(1715484974, chatLambdaSetTwo, false);
    }
}
