/*
 * Produces a new snapshot MutableState holding the given text on every invoke.
 */
package app.webview;

public final class StringStateSupplier implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final String text;

    public StringStateSupplier(String text, int mode) {
        this.mode = mode;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        // All three branches are identical, so mode does not change the result. Structural
        // equality means that later writes of an equal string are not counted as changes.
        switch (this.mode) {
            case 0:
                return androidx.compose.runtime.SnapshotStateKt.mutableStateOf(this.text, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
            case 1:
                return androidx.compose.runtime.SnapshotStateKt.mutableStateOf(this.text, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
            default:
                return androidx.compose.runtime.SnapshotStateKt.mutableStateOf(this.text, androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy());
        }
    }
}
