/*
 * Handles a leave request against a CodeViewerUiState: with unsaved changes it writes a
 * ComposerEmptyMarker into exitState instead of leaving, and otherwise it calls onFallback
 * directly. Kind 0 writes LEAVE_EDITOR. Any other kind writes LEAVE_SCREEN and does nothing at all
 * while the state reports saving.
 */
package app.ui;

import viewer.ComposerEmptyMarker;

public final class LeaveScreenLambda implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final CodeViewerUiState controller;
    public final kotlin.jvm.functions.Function0 onFallback;
    public final androidx.compose.runtime.MutableState exitState;

    public LeaveScreenLambda(CodeViewerUiState controller, kotlin.jvm.functions.Function0 onFallback, androidx.compose.runtime.MutableState exitState, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.onFallback = onFallback;
        this.exitState = exitState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                if (this.controller.getHasUnsavedChanges()) {
                    ComposerEmptyMarker marker = ComposerEmptyMarker.LEAVE_EDITOR;
                    exitState.setValue(marker);
                } else {
                    onFallback.invoke();
                }
                return kotlin.Unit.INSTANCE;
            default: {
                CodeViewerUiState controller = this.controller;
                // While saving, neither the marker write nor onFallback runs, so a request made
                // then is dropped rather than queued.
                if (!controller.isSaving()) {
                    if (controller.getHasUnsavedChanges()) {
                        ComposerEmptyMarker marker = ComposerEmptyMarker.LEAVE_SCREEN;
                        exitState.setValue(marker);
                    } else {
                        onFallback.invoke();
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
