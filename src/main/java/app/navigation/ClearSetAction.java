/*
 * Turns a selection held in Compose state into a callback call and then resets the selection. Kind
 * 0 submits the whole set. Any other kind submits only when the set has exactly one member, and
 * otherwise raises a flag.
 */
package app.navigation;

import java.util.Set;

public final class ClearSetAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final kotlin.jvm.functions.Function1 callback;
    public final androidx.compose.runtime.MutableState selectionState;
    public final androidx.compose.runtime.MutableState flagState;

    public ClearSetAction(kotlin.jvm.functions.Function1 callback, androidx.compose.runtime.MutableState selectionState, androidx.compose.runtime.MutableState flagState, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.selectionState = selectionState;
        this.flagState = flagState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                androidx.compose.runtime.MutableState mutableState = this.selectionState;
                // The set is read before the state is cleared, so the callback receives the old
                // selection even though the state is emptied right after.
                Set set = (Set) mutableState.getValue();
                this.callback.invoke(set);
                mutableState.setValue(kotlin.collections.SetsKt.emptySet());
                this.flagState.setValue(Boolean.FALSE);
                return kotlin.Unit.INSTANCE;
            default:
                androidx.compose.runtime.MutableState mutableState2 = this.selectionState;
                // singleOrNull yields the element only for a one-member set. {"a"} calls back with
                // "a" and clears the selection, while an empty set or {"a","b"} leaves the
                // selection in place and sets flagState to true.
                String str = (String) kotlin.collections.CollectionsKt.singleOrNull((Iterable) (Set) mutableState2.getValue());
                if (str != null) {
                    this.callback.invoke(str);
                    mutableState2.setValue(kotlin.collections.SetsKt.emptySet());
                } else {
                    this.flagState.setValue(Boolean.TRUE);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
