/*
 * Draws a submit control only when the section state is URL or repository listing is turned off.
 * The click handler is a LaunchRequestAction built from the captured scope, request, callbacks and
 * argument, plus the input, loading and error states. It is kept through the first argument, so
 * the same handler is reused until one of its inputs changes.
 */
package app.navigation;

import O.Q2_2;

public final class ConditionalContent implements D3.e_2 {
    public final boolean showRepos;
    public final O3.B_2 scope;
    public final D3.e_2 request;
    public final D3.c_2 onResult;
    public final D3.a_2 onComplete;
    public final String argument;
    public final R.X_2 inputState;
    public final R.X_2 modeState;
    public final R.X_2 loadingState;
    public final R.X_2 errorState;

    public ConditionalContent(boolean showRepos, T3.c_2 scope, D3.e_2 request, D3.c_2 onResult, D3.a_2 onComplete, String argument, R.X_2 inputState, R.X_2 modeState, R.X_2 loadingState, R.X_2 errorState) {
        this.showRepos = showRepos;
        this.scope = scope;
        this.request = request;
        this.onResult = onResult;
        this.onComplete = onComplete;
        this.argument = argument;
        this.inputState = inputState;
        this.modeState = modeState;
        this.loadingState = loadingState;
        this.errorState = errorState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        R.q_2 composer = (R.q_2) obj;
        // When the low two bits of the second argument equal 2 and composer.E() is true, only
        // composer.T() runs and no control is emitted.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.E()) {
            composer.T();
        } else if ((SectionText) this.modeState.getValue() == SectionText.URL || !this.showRepos) {
            R.T0_2 input = this.inputState;
            // The control is enabled only when L3.r_2.n0 is false for the input text and
            // AppScreenKt.readFlag reports loadingState as false.
            boolean enabled = !L3.r_2.n0((String) input.getValue()) && !AppScreenKt.readFlag(this.loadingState);
            composer.Z(-1371623100);
            O3.B_2 coroutineScope = this.scope;
            // Plain | rather than || makes every composer.i and composer.g call run on each pass,
            // in the same order; short-circuiting would skip the later checks once one returned
            // true.
            boolean changed = composer.i(coroutineScope) | composer.i(this.request) | composer.g(this.onResult) | composer.g(this.onComplete) | composer.g(this.argument);
            boolean inputChanged = composer.g(input) | changed;
            Object remembered = composer.O();
            // A new handler is built and stored with composer.j0 when any check reported a change
            // or composer.O() returned R.m_2.a; otherwise the stored object is cast back and
            // reused.
            if (inputChanged || remembered == R.m_2.a) {
                D3.c_2 callback1 = this.onResult;
                T3.c_2 coroutineScope2 = (T3.c_2) coroutineScope;
                R.X_2 mutableState = this.inputState;
                R.X_2 mutableState2 = this.loadingState;
                R.X_2 mutableState3 = this.errorState;
                D3.e_2 function2 = this.request;
                D3.a_2 action0 = this.onComplete;
                String str = this.argument;
                remembered = new LaunchRequestAction(mutableState, coroutineScope2, mutableState2, mutableState3, function2, callback1, action0, str);
                composer.j0(remembered);
            }
            D3.a_2 onClick = (D3.a_2) remembered;
            composer.q(false);
            Q2_2.b(onClick, null, enabled, null, null, null, null, null, null, ButtonContents.content, composer, 805306368, 506);
        }
        return q3.y_2.a;
    }
}
