/*
 * Click handler that submits a chosen repository's url. It marks loading as true and clears any
 * error. It then hands a SubmitAuthCodeCoroutine, carrying the request, callbacks, argument and
 * both states, to O3.D_2.v on the captured scope.
 */
package app.navigation;

import app.settings3.GitHubRepo;

public final class LaunchActionFromConfig implements D3.a_2 {
    public final GitHubRepo repo;
    public final O3.B_2 scope;
    public final R.X_2 loadingState;
    public final R.X_2 errorState;
    public final D3.e_2 request;
    public final D3.c_2 onResult;
    public final D3.a_2 onComplete;
    public final String argument;

    public LaunchActionFromConfig(GitHubRepo repo, T3.c_2 scope, R.X_2 loadingState, R.X_2 errorState, D3.e_2 request, D3.c_2 onResult, D3.a_2 onComplete, String argument) {
        this.repo = repo;
        this.scope = scope;
        this.loadingState = loadingState;
        this.errorState = errorState;
        this.request = request;
        this.onResult = onResult;
        this.onComplete = onComplete;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // Unlike LaunchRequestAction, the text sent is repo.url as stored, not typed input.
        String str = this.repo.url;
        T3.c_2 coroutineScope = (T3.c_2) this.scope;
        H.v_2 config = AppScreenKt.config;
        Boolean bool = Boolean.TRUE;
        R.X_2 mutableState = this.loadingState;
        // Loading and error are set before the coroutine object is created, so both states already
        // show the new request when it is handed off. The coroutine receives these same two state
        // objects.
        mutableState.setValue(bool);
        R.X_2 mutableState2 = this.errorState;
        mutableState2.setValue(null);
        final D3.e_2 function2 = this.request;
        final D3.c_2 callback1 = this.onResult;
        final D3.a_2 action0 = this.onComplete;
        final String str2 = this.argument;
        O3.D_2.v(coroutineScope, null, null, new SubmitAuthCodeCoroutine(function2, str, callback1, action0, str2, mutableState2, mutableState, null), 3);
        return q3.y_2.a;
    }
}
