/*
 * Click handler that submits the typed input. It reads the input state, marks loading as true and
 * clears the error. It then hands a SubmitAuthCodeCoroutine, with the request, callbacks, argument
 * and both states, to O3.D_2.v on the captured scope.
 */
package app.navigation;

public final class LaunchRequestAction implements D3.a_2 {
    public final R.X_2 inputState;
    public final O3.B_2 scope;
    public final R.X_2 loadingState;
    public final R.X_2 errorState;
    public final D3.e_2 request;
    public final D3.c_2 onResult;
    public final D3.a_2 onComplete;
    public final String argument;

    public LaunchRequestAction(R.X_2 inputState, T3.c_2 scope, R.X_2 loadingState, R.X_2 errorState, D3.e_2 request, D3.c_2 onResult, D3.a_2 onComplete, String argument) {
        this.inputState = inputState;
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
        H.v_2 config = AppScreenKt.config;
        // The text is read once at click time and passed through L3.r_2.N0 and toString(); later
        // edits to the input do not reach this request.
        String text = L3.r_2.N0((String) this.inputState.getValue()).toString();
        T3.c_2 coroutineScope = (T3.c_2) this.scope;
        Boolean bool = Boolean.TRUE;
        R.X_2 mutableState = this.loadingState;
        // Loading is raised and the error cleared before the launch, so the state shows a pending
        // request before the coroutine is handed off.
        mutableState.setValue(bool);
        R.X_2 mutableState2 = this.errorState;
        mutableState2.setValue(null);
        final D3.e_2 function2 = this.request;
        final D3.c_2 callback1 = this.onResult;
        final D3.a_2 action0 = this.onComplete;
        final String str = this.argument;
        O3.D_2.v(coroutineScope, null, null, new SubmitAuthCodeCoroutine(function2, text, callback1, action0, str, mutableState2, mutableState, null), 3);
        return q3.y_2.a;
    }
}
