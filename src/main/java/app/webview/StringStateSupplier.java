package app.webview;

/**
 * Every mode returns a new structural mutable state seeded with text. Each call creates a separate
 * state object.
 */
public final class StringStateSupplier implements functions.Action0 {
    public final int mode;
    public final String text;

    public StringStateSupplier(String text, int mode) {
        this.mode = mode;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return runtime.ComposerUtils.mutableStateOf(this.text, runtime.RuntimeToken.STRUCTURAL);
            case 1:
                return runtime.ComposerUtils.mutableStateOf(this.text, runtime.RuntimeToken.STRUCTURAL);
            default:
                return runtime.ComposerUtils.mutableStateOf(this.text, runtime.RuntimeToken.STRUCTURAL);
        }
    }
}
