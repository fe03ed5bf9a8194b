/*
 * Resets a form to the values of one ServiceEndpoint: invoke writes a new UiState with the
 * endpoint's displayName and baseUrl(), empty strings, true, false and nulls elsewhere, then sets
 * loading to FALSE. Both kind branches do the same, and uiState is always written before loading.
 */
package app.ui;

public final class ResetStateLambda implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final ServiceEndpoint source;
    public final androidx.compose.runtime.MutableState uiState;
    public final androidx.compose.runtime.MutableState loading;

    public ResetStateLambda(ServiceEndpoint source, androidx.compose.runtime.MutableState uiState, androidx.compose.runtime.MutableState loading, int kind) {
        this.kind = kind;
        this.source = source;
        this.uiState = uiState;
        this.loading = loading;
    }

    @Override
    public final kotlin.Unit invoke() {
        switch (kind) {
            case 0: {
                ServiceEndpoint source;
                // Unlike kind 23 of BooleanSetterLambda, which writes an empty name and URL and
                // both flags false, this fills name and URL from source and sets the first flag
                // true.
                UiState state = new UiState(null, (source = this.source).displayName, source.baseUrl(), "", "", true, false, null, null);
                uiState.setValue(state);
                Boolean isLoading = Boolean.FALSE;
                loading.setValue(isLoading);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                ServiceEndpoint source;
                UiState state = new UiState(null, (source = this.source).displayName, source.baseUrl(), "", "", true, false, null, null);
                uiState.setValue(state);
                Boolean isLoading = Boolean.FALSE;
                loading.setValue(isLoading);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
