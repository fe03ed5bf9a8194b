/*
 * Composable body that draws the navigation drawer sheet. It captures sixteen values at
 * construction: the drawer state, two coroutine scopes, the session view model, the nav
 * controller, the application, the context, the snackbar host state, lists, an IdLoader and
 * several Compose states. On each composition it forwards them unchanged, in the same order, to
 * DrawerSheetKt.DrawerSheet together with the composer.
 */
package app.navigation;

import androidx.compose.runtime.Composer;
import kotlinx.coroutines.CoroutineScope;
import androidx.compose.material3.DrawerState;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.MutableState;
import androidx.navigation.NavHostController;
import androidx.compose.runtime.State;
import kotlin.Unit;

import androidx.compose.material3.SnackbarHostState;
import android.content.Context;
import app.chat.SessionViewModel;
import com.dalvaro.andcode.AndCodeApplication;
import java.util.ArrayList;
import java.util.List;

public final class ScreenContentLambda implements Function2<Composer, Integer, Unit> {
    public final DrawerState navigator;
    public final List providers;
    public final CoroutineScope scope;
    public final SessionViewModel connection;
    public final NavHostController navigation;
    /**
     * Typed as State but always holds the MutableState the constructor received. invoke casts it
     * back before passing it on, and the cast cannot fail because the field is final.
     */
    public final State screenState;
    public final AndCodeApplication application;
    /**
     * Typed as List but always holds the ArrayList given to the constructor, which is why invoke
     * can cast it back before forwarding.
     */
    public final List entries;
    public final IdLoader idLoader;
    public final CoroutineScope uiScope;
    public final Context context;
    public final MutableState connectionState;
    /**
     * errorState and loadingState follow the same pattern as screenState: declared as State,
     * constructed from MutableState, and cast back in invoke.
     */
    public final State errorState;
    public final State loadingState;
    public final MutableState pendingState;
    public final SnackbarHostState theme;

    public ScreenContentLambda(
            DrawerState navigator,
            List providers,
            CoroutineScope scope,
            SessionViewModel connection,
            NavHostController navigation,
            MutableState screenState,
            AndCodeApplication application,
            ArrayList entries,
            IdLoader idLoader,
            CoroutineScope uiScope,
            Context context,
            MutableState connectionState,
            MutableState errorState,
            MutableState loadingState,
            MutableState pendingState,
            SnackbarHostState theme) {
        this.navigator = navigator;
        this.providers = providers;
        this.scope = scope;
        this.connection = connection;
        this.navigation = navigation;
        this.screenState = screenState;
        this.application = application;
        this.entries = entries;
        this.idLoader = idLoader;
        this.uiScope = uiScope;
        this.context = context;
        this.connectionState = connectionState;
        this.errorState = errorState;
        this.loadingState = loadingState;
        this.pendingState = pendingState;
        this.theme = theme;
    }

    @Override
    public final Unit invoke(Composer obj, Integer obj2) {
        Composer composer = obj;
        // When the low two bits of the change mask equal 2 and composer.getSkipping() is true,
        // skipToGroupEnd is called and DrawerSheet is not invoked on this pass.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            MutableState screenState = (MutableState) this.screenState;
            ArrayList entries = (ArrayList) this.entries;
            MutableState errorState = (MutableState) this.errorState;
            MutableState loadingState = (MutableState) this.loadingState;
            DrawerState navigator = this.navigator;
            List providers = this.providers;
            CoroutineScope scope = this.scope;
            SessionViewModel connection = this.connection;
            NavHostController navigation = this.navigation;
            AndCodeApplication application = this.application;
            IdLoader idLoader = this.idLoader;
            CoroutineScope uiScope = this.uiScope;
            Context context = this.context;
            MutableState connectionState = this.connectionState;
            MutableState pendingState = this.pendingState;
            SnackbarHostState theme = this.theme;
            // The two trailing zeros are passed as DrawerSheet's last two int arguments in place
            // of the incoming mask.
            DrawerSheetKt.DrawerSheet(navigator, providers, scope, connection, navigation, screenState, application, entries, idLoader, uiScope, context, connectionState, errorState, loadingState, pendingState, theme, composer, 0, 0);
        }
        return Unit.INSTANCE;
    }
}
