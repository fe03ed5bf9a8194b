package app.chat;

import app.settings3.AppScreensKt;

/**
 * Each kind passes text to the callback first and only then closes its picker. Kinds come in
 * identical pairs: 1 and 2 use the theme picker, 3 and 4 the language picker, 5 and 6 the palette
 * picker.
 */
public final class ResetFlagAction implements D3.a_2 {
    public final D3.c_2 callback;
    public final R.X_2 state;
    public final int kind;
    public final String text;

    public ResetFlagAction(D3.c_2 callback, String text, R.X_2 state, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.text = text;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.text);
                this.state.setValue(Boolean.FALSE);
                return q3.y_2.a;
            case 1:
                this.callback.invoke(this.text);
                AppScreensKt.setThemePickerOpen(this.state, false);
                return q3.y_2.a;
            case 2:
                this.callback.invoke(this.text);
                AppScreensKt.setThemePickerOpen(this.state, false);
                return q3.y_2.a;
            case 3:
                this.callback.invoke(this.text);
                AppScreensKt.setLanguagePickerOpen(this.state, false);
                return q3.y_2.a;
            case 4:
                this.callback.invoke(this.text);
                AppScreensKt.setLanguagePickerOpen(this.state, false);
                return q3.y_2.a;
            case 5:
                this.callback.invoke(this.text);
                AppScreensKt.setPalettePickerOpen(this.state, false);
                return q3.y_2.a;
            case 6:
                this.callback.invoke(this.text);
                AppScreensKt.setPalettePickerOpen(this.state, false);
                return q3.y_2.a;
            // Kind 0 and any kind above 6 set the state to false directly instead of through a
            // picker setter.
            default:
                this.callback.invoke(this.text);
                this.state.setValue(Boolean.FALSE);
                return q3.y_2.a;
        }
    }
}
