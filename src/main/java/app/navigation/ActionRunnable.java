/*
 * Packages a keyboard controller, a coroutine scope and a drawer state into a no-argument
 * callback; calling it passes all three, unchanged, to AppScreenKt.hideKeyboardAndUpdateDrawer and
 * returns Unit.
 */
package app.navigation;

import kotlinx.coroutines.CoroutineScope;
import androidx.compose.material3.DrawerState;
import kotlin.jvm.functions.Function0;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import kotlin.Unit;


public final class ActionRunnable implements Function0 {
    public final int kind;
    public final SoftwareKeyboardController controller;
    public final CoroutineScope scope;
    public final DrawerState drawerState;

    public ActionRunnable(SoftwareKeyboardController controller, CoroutineScope scope, DrawerState drawerState, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.scope = scope;
        this.drawerState = drawerState;
    }

    @Override
    public final Object invoke() {
        // Kind 0 and every other kind value run the same call with the same arguments, so kind
        // does not change what happens.
        switch (this.kind) {
            case 0:
                AppScreenKt.hideKeyboardAndUpdateDrawer(this.controller, this.scope, this.drawerState);
                return Unit.INSTANCE;
            default:
                AppScreenKt.hideKeyboardAndUpdateDrawer(this.controller, this.scope, this.drawerState);
                return Unit.INSTANCE;
        }
    }
}
