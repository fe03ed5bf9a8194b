package app.ui;

/**
 * Both kinds do the same. They rebuild uiState from source.primary and source.secondary(), then
 * clear loading.
 */
public final class ResetStateLambda implements D3.a_2 {
    public final int kind;
    public final ItemSource source;
    public final R.X_2 uiState;
    public final R.X_2 loading;

    public ResetStateLambda(ItemSource source, R.X_2 uiState, R.X_2 loading, int kind) {
        this.kind = kind;
        this.source = source;
        this.uiState = uiState;
        this.loading = loading;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                ItemSource source;
                // source must be non-null. The new state is in place before loading turns false.
                UiState state = new UiState(null, (source = this.source).primary, source.secondary(), null, null, true, false, 473);
                uiState.setValue(state);
                Boolean isLoading = Boolean.FALSE;
                loading.setValue(isLoading);
                return q3.y_2.a;
            }
            default: {
                ItemSource source;
                UiState state = new UiState(null, (source = this.source).primary, source.secondary(), null, null, true, false, 473);
                uiState.setValue(state);
                Boolean isLoading = Boolean.FALSE;
                loading.setValue(isLoading);
                return q3.y_2.a;
            }
        }
    }
}
