package app.navigation;

import O.G3_2;
import O.X1_2;
import O.b5;
import android.content.Context;
import app.chat.SessionViewModel;
import com.dalvaro.andcode.AndCodeApplication;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds every value DrawerContent needs and passes them through unchanged each time content is
 * emitted.
 */
public final class ScreenContentLambda implements D3.e_2 {
    public final X1_2 navigator;
    public final List providers;
    public final O3.B_2 scope;
    public final SessionViewModel connection;
    public final E1.J_2 navigation;
    public final R.T0_2 screenState;
    public final AndCodeApplication application;
    public final List entries;
    public final IdLoader idLoader;
    public final O3.B_2 uiScope;
    public final Context context;
    public final R.X_2 connectionState;
    public final R.T0_2 errorState;
    public final R.T0_2 loadingState;
    public final R.X_2 pendingState;
    public final b5 theme;

    /**
     * screenState, errorState and loadingState arrive as R.X_2, and entries arrives as ArrayList,
     * but the fields are declared wider. The casts in invoke hold because these fields are final
     * and set only here.
     */
    public ScreenContentLambda(
            X1_2 navigator,
            List providers,
            O3.B_2 scope,
            SessionViewModel connection,
            E1.J_2 navigation,
            R.X_2 screenState,
            AndCodeApplication application,
            ArrayList entries,
            IdLoader idLoader,
            O3.B_2 uiScope,
            Context context,
            R.X_2 connectionState,
            R.X_2 errorState,
            R.X_2 loadingState,
            R.X_2 pendingState,
            b5 theme) {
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
    public final Object invoke(Object obj, Object obj2) {
        R.q_2 composer = (R.q_2) obj;
        // The second argument must be a Number, or the cast fails before any check. When its low
        // two bits equal 2 and composer.E() is true, only composer.T() runs and no content is
        // built. Any other value builds the drawer content again with the same captured values.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.E()) {
            composer.T();
        } else {
            R.X_2 screenState = (R.X_2) this.screenState;
            ArrayList entries = (ArrayList) this.entries;
            R.X_2 errorState = (R.X_2) this.errorState;
            R.X_2 loadingState = (R.X_2) this.loadingState;
            X1_2 navigator = this.navigator;
            List providers = this.providers;
            O3.B_2 scope = this.scope;
            SessionViewModel connection = this.connection;
            E1.J_2 navigation = this.navigation;
            AndCodeApplication application = this.application;
            IdLoader idLoader = this.idLoader;
            O3.B_2 uiScope = this.uiScope;
            Context context = this.context;
            R.X_2 connectionState = this.connectionState;
            R.X_2 pendingState = this.pendingState;
            b5 theme = this.theme;
            G3_2.b(0.0F, 1572864, 0L, 0L, composer,
                    Z.g_2.b(1103580901, new DrawerContent(navigator, providers, scope, connection, navigation, screenState, application, entries, idLoader, uiScope, context, connectionState, errorState, loadingState, pendingState, theme), composer), null, null, null);
        }
        return q3.y_2.a;
    }
}
