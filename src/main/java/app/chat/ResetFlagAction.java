/*
 * Calls a Kotlin Function1 with stored text and then closes a picker by writing false into a
 * Compose MutableState. The kind selects how the write happens. The callback always runs first, so
 * it sees the state still open.
 */
package app.chat;

import androidx.compose.runtime.MutableState;
import app.settings3.AppScreensKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ResetFlagAction implements Function0 {
    public final Function1 callback;
    public final MutableState state;
    public final int kind;
    public final String text;

    public ResetFlagAction(Function1 callback, String text, MutableState state, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.text = text;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 and any kind above 6 write Boolean.FALSE directly into the state.
                this.callback.invoke(this.text);
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.text);
                // Kinds 1 and 2 close the state through AppScreensKt.setThemePickerOpen.
                AppScreensKt.setThemePickerOpen(this.state, false);
                return Unit.INSTANCE;
            case 2:
                this.callback.invoke(this.text);
                AppScreensKt.setThemePickerOpen(this.state, false);
                return Unit.INSTANCE;
            case 3:
                this.callback.invoke(this.text);
                // Kinds 3 and 4 close the state through AppScreensKt.setLanguagePickerOpen.
                AppScreensKt.setLanguagePickerOpen(this.state, false);
                return Unit.INSTANCE;
            case 4:
                this.callback.invoke(this.text);
                AppScreensKt.setLanguagePickerOpen(this.state, false);
                return Unit.INSTANCE;
            case 5:
                this.callback.invoke(this.text);
                // Kinds 5 and 6 close the state through AppScreensKt.setPalettePickerOpen.
                AppScreensKt.setPalettePickerOpen(this.state, false);
                return Unit.INSTANCE;
            case 6:
                this.callback.invoke(this.text);
                AppScreensKt.setPalettePickerOpen(this.state, false);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.text);
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
