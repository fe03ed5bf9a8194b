/*
 * Wraps one MutableState and a kind code as a no-argument callback; each invoke picks a fixed
 * action by kind and applies it to that state. Most kinds write TRUE, FALSE or null, four flip the
 * current Boolean, two write a ViewMode, and one writes a blank UiState. Kind 28 only reads the
 * state and returns it, and every other kind returns Unit.
 */
package app.ui;

public final class BooleanSetterLambda implements kotlin.jvm.functions.Function0 {
    /**
     * Selects the action in invoke; any value outside 0 to 28, negative ones included, falls to
     * the default branch and writes TRUE.
     */
    public final int kind;
    public final androidx.compose.runtime.MutableState flag;

    public BooleanSetterLambda(androidx.compose.runtime.MutableState flag, int kind) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        androidx.compose.runtime.MutableState state = this.flag;
        switch (kind) {
            case 0:
                state.setValue(Boolean.TRUE);
                return unit;
            case 1:
                state.setValue(Boolean.FALSE);
                return unit;
            case 2:
                state.setValue(Boolean.FALSE);
                return unit;
            case 3:
                state.setValue(Boolean.FALSE);
                return unit;
            case 4:
                state.setValue(Boolean.TRUE);
                return unit;
            case 5:
                state.setValue(null);
                return unit;
            case 6: {
                // Toggles by reading the state, unboxing it as Boolean and writing the negation,
                // so FALSE becomes TRUE; a null or non-Boolean value makes the cast or unboxing
                // throw instead of writing.
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                return unit;
            }
            case 7: {
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                return unit;
            }
            case 8:
                state.setValue(Boolean.FALSE);
                return unit;
            case 9:
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                return unit;
            case 10:
                state.setValue(Boolean.FALSE);
                return unit;
            case 11:
                state.setValue(Boolean.FALSE);
                return unit;
            case 12:
                state.setValue(Boolean.TRUE);
                return unit;
            case 13:
                state.setValue(!((Boolean) state.getValue()).booleanValue());
                return unit;
            case 14:
                state.setValue(Boolean.TRUE);
                return unit;
            case 15:
                // Kinds 15 and 16 write ViewMode values rather than Booleans into whatever state
                // they were given.
                state.setValue(ViewMode.UNIFIED);
                return unit;
            case 16:
                state.setValue(ViewMode.SPLIT);
                return unit;
            case 17:
                state.setValue(Boolean.FALSE);
                return unit;
            case 18:
                state.setValue(null);
                return unit;
            case 19:
                state.setValue(Boolean.FALSE);
                return unit;
            case 20:
                state.setValue(Boolean.TRUE);
                return unit;
            case 21:
                state.setValue(Boolean.TRUE);
                return unit;
            case 22:
                state.setValue(Boolean.FALSE);
                return unit;
            case 23:
                // Writes a new UiState with null in the first and last two slots, four empty
                // strings and both flags false.
                state.setValue(new UiState(null, "", "", "", "", false, false, null, null));
                return unit;
            case 24:
                state.setValue(Boolean.FALSE);
                return unit;
            case 25:
                state.setValue(null);
                return unit;
            case 26: {
                state.setValue(Boolean.FALSE);
                return unit;
            }
            case 27: {
                state.setValue(Boolean.FALSE);
                return unit;
            }
            case 28: {
                // Kind 28 is the only one that leaves the state unchanged; it returns the current
                // value cast to WorkspaceRef instead of Unit, so a value of another type throws
                // ClassCastException.
                return (app.agent.status.WorkspaceRef) state.getValue();
            }
            default: {
                state.setValue(Boolean.TRUE);
                return unit;
            }
        }
    }
}
