package app.ui;

/**
 * Handles a request to leave. With unsaved changes it stores a marker in exitState and stays.
 * Otherwise it calls onFallback.
 */
public final class LeaveScreenLambda implements D3.a_2 {
    public final int kind;
    public final EditorController controller;
    public final D3.a_2 onFallback;
    public final R.X_2 exitState;

    public LeaveScreenLambda(EditorController controller, D3.a_2 onFallback, R.X_2 exitState, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.onFallback = onFallback;
        this.exitState = exitState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                if (this.controller.hasUnsavedChanges()) {
                    ComposerEmptyMarker marker = ComposerEmptyMarker.LEAVE_EDITOR;
                    exitState.setValue(marker);
                } else {
                    onFallback.invoke();
                }
                return q3.y_2.a;
            default: {
                EditorController controller = this.controller;
                // A request made while the controller is busy is dropped, not deferred. Kind 0
                // ignores busy and uses LEAVE_EDITOR instead.
                if (!controller.busy) {
                    if (controller.hasUnsavedChanges()) {
                        ComposerEmptyMarker marker = ComposerEmptyMarker.LEAVE_SCREEN;
                        exitState.setValue(marker);
                    } else {
                        onFallback.invoke();
                    }
                }
                return q3.y_2.a;
            }
        }
    }
}
