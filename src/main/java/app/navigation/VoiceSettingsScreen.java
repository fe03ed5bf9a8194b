/*
 * Composable body used at two levels, selected by classId. An instance with a non-zero id renders
 * AppSurface around a remembered copy of itself with id 0; that copy builds an AppNavGraph from
 * every captured value, caches it in the composition, and hands it to NavHost together with
 * navController and routeChange. The state fields are declared as State but arrive as MutableState
 * and are cast back before reaching AppNavGraph. The graph builder is rebuilt only when a value in
 * its change checks differs from the last composition.
 */
package app.navigation;

import androidx.compose.material3.DrawerState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.SoftwareKeyboardController;
import androidx.navigation.NavHostController;
import androidx.navigation.compose.NavHostKt;
import androidx.activity.result.ActivityResultLauncher;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.chat.SessionViewModel;

import android.content.Context;



import app.settings3.ProviderAuthViewModel;
import app.settings3.ProviderAuthViewModel2;

import com.dalvaro.andcode.AndCodeApplication;

import app.ui.WorkspaceViewModel;

import java.io.File;
import java.util.List;

// classId 0 hosts the navigation graph; any other id wraps that content in a full-size surface.
public final class VoiceSettingsScreen implements Function2<Composer, Integer, Unit> {
    public final int classId;
    /**
     * Used twice in the graph branch: given to NavHost directly and captured inside AppNavGraph,
     * so both work on the same controller.
     */
    public final NavHostController navController;
    /**
     * Read only in the graph branch, where it follows the controller in the NavHost call as the
     * start route; it is not part of the change checks.
     */
    public final String routeChange;
    public final AndCodeApplication application;
    /**
     * Declared as State but always assigned a MutableState by the constructor; the casts back to
     * MutableState in both branches rely on that.
     */
    public final State state;
    public final State state2;
    public final WorkspaceViewModel workspaceViewModel;
    public final State state3;
    public final State state4;
    public final ProviderAuthViewModel providerAuthViewModel;
    public final Context context;
    public final State state5;
    public final ProviderAuthViewModel2 providerAuthViewModel2;
    public final State state6;
    public final Function0 action;
    public final State state7;
    public final SessionViewModel sessionViewModel;
    /**
     * text and text2 are compared by equality with changed, so an equal string under a new
     * reference does not trigger a rebuild.
     */
    public final String text;
    public final String text2;
    public final State state8;
    public final State state9;
    public final State state10;
    public final State state11;
    public final Function1 handler;
    public final ActivityResultLauncher launcher;
    public final Function0 action2;
    public final SoftwareKeyboardController controller;
    public final CoroutineScope scope;
    public final DrawerState hostState;
    /**
     * Tracked by reference with changedInstance, so changing the same list in place does not count
     * as a change; only a new list instance rebuilds the builder.
     */
    public final List list;
    public final State state12;
    /**
     * Also tracked by reference; a different File object triggers a rebuild even when it names the
     * same path.
     */
    public final File file;
    public final CoroutineScope scope2;
    public final ActivityResultLauncher launcher2;
    public final Function0 action3;
    /**
     * Compared by value with changed, so flipping it rebuilds the graph builder.
     */
    public final boolean enabled;
    public final ActivityResultLauncher launcher3;
    public final State state13;
    public final State state14;
    /**
     * Holds an app.schedule.ScheduleViewModel, checked with changedInstance and passed through to
     * AppNavGraph.
     */
    public final app.schedule.ScheduleViewModel notificationActionReceiver;
    public final State state15;
    public final ActivityResultLauncher launcher4;
    public final String text3;
    /**
     * This field through mutableState11, together with snapshotState and text3, is passed to
     * AppNavGraph but left out of the change checks, so a new value in one of them alone does not
     * rebuild the cached builder.
     */
    public final MutableState mutableState;
    public final MutableState mutableState2;
    public final MutableState mutableState3;
    public final MutableState mutableState4;
    public final MutableState mutableState5;
    public final MutableState mutableState6;
    public final MutableState mutableState7;
    /**
     * A MutableIntState rather than a MutableState, passed to AppNavGraph just before
     * mutableState8.
     */
    public final MutableIntState snapshotState;
    public final MutableState mutableState8;
    public final MutableState mutableState9;
    public final MutableState mutableState10;
    public final MutableState mutableState11;

    /**
     * classId comes last; the other parameters follow this class's field order, which differs from
     * AppNavGraph's, so the graph branch reorders them when building it.
     */
    public VoiceSettingsScreen(NavHostController navController, String routeChange, AndCodeApplication application, MutableState state, MutableState state2, WorkspaceViewModel workspaceViewModel, MutableState state3, MutableState state4, ProviderAuthViewModel providerAuthViewModel, Context context, MutableState state5, ProviderAuthViewModel2 providerAuthViewModel2, MutableState state6, Function0 action, MutableState state7, SessionViewModel sessionViewModel, String text, String text2, MutableState state8, MutableState state9, MutableState state10, MutableState state11, Function1 handler, ActivityResultLauncher launcher, Function0 action2, SoftwareKeyboardController controller, CoroutineScope scope, DrawerState hostState, List list, MutableState state12, File file, CoroutineScope scope2, ActivityResultLauncher launcher2, Function0 action3, boolean enabled, ActivityResultLauncher launcher3, MutableState state13, MutableState state14, app.schedule.ScheduleViewModel notificationActionReceiver, MutableState state15, ActivityResultLauncher launcher4, String text3, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7, MutableIntState snapshotState, MutableState mutableState8, MutableState mutableState9, MutableState mutableState10, MutableState mutableState11, int classId) {
        this.classId = classId;
        this.navController = navController;
        this.routeChange = routeChange;
        this.application = application;
        this.state = state;
        this.state2 = state2;
        this.workspaceViewModel = workspaceViewModel;
        this.state3 = state3;
        this.state4 = state4;
        this.providerAuthViewModel = providerAuthViewModel;
        this.context = context;
        this.state5 = state5;
        this.providerAuthViewModel2 = providerAuthViewModel2;
        this.state6 = state6;
        this.action = action;
        this.state7 = state7;
        this.sessionViewModel = sessionViewModel;
        this.text = text;
        this.text2 = text2;
        this.state8 = state8;
        this.state9 = state9;
        this.state10 = state10;
        this.state11 = state11;
        this.handler = handler;
        this.launcher = launcher;
        this.action2 = action2;
        this.controller = controller;
        this.scope = scope;
        this.hostState = hostState;
        this.list = list;
        this.state12 = state12;
        this.file = file;
        this.scope2 = scope2;
        this.launcher2 = launcher2;
        this.action3 = action3;
        this.enabled = enabled;
        this.launcher3 = launcher3;
        this.state13 = state13;
        this.state14 = state14;
        this.notificationActionReceiver = notificationActionReceiver;
        this.state15 = state15;
        this.launcher4 = launcher4;
        this.text3 = text3;
        this.mutableState = mutableState;
        this.mutableState2 = mutableState2;
        this.mutableState3 = mutableState3;
        this.mutableState4 = mutableState4;
        this.mutableState5 = mutableState5;
        this.mutableState6 = mutableState6;
        this.mutableState7 = mutableState7;
        this.snapshotState = snapshotState;
        this.mutableState8 = mutableState8;
        this.mutableState9 = mutableState9;
        this.mutableState10 = mutableState10;
        this.mutableState11 = mutableState11;
    }

    @Override
    public final Unit invoke(Composer obj, Integer obj2) {
        switch (this.classId) {
            case 0:
                Composer composer = obj;
                // When the flags masked with 3 equal 2 and getSkipping() is true, skipToGroupEnd
                // reuses the previous output; flags 6 give 2 and can skip, while flags 1 give 1
                // and always run the body.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // The replace group wraps the rememberedValue read and the update so the
                    // cached builder keeps a stable slot; endReplaceGroup must follow the update
                    // and come before NavHost.
                    composer.startReplaceGroup(-1582373560);
                    // The flags are joined with the non-short-circuit | so that every changed or
                    // changedInstance call runs on each composition; each call consumes a slot,
                    // and skipping some would shift the slots read next time. changedInstance
                    // compares by reference, changed by equality.
                    boolean changed = composer.changedInstance(this.navController) | composer.changedInstance(this.application);
                    State state = this.state;
                    boolean changed2 = changed | composer.changed(state);
                    State state2 = this.state2;
                    boolean changed3 = changed2 | composer.changed(state2) | composer.changedInstance(this.workspaceViewModel);
                    State state3 = this.state3;
                    boolean changed4 = changed3 | composer.changed(state3);
                    State state4 = this.state4;
                    boolean changed5 = changed4 | composer.changed(state4) | composer.changedInstance(this.providerAuthViewModel) | composer.changedInstance(this.context);
                    State state5 = this.state5;
                    boolean changed6 = changed5 | composer.changed(state5) | composer.changedInstance(this.providerAuthViewModel2);
                    State state6 = this.state6;
                    boolean changed7 = changed6 | composer.changed(state6) | composer.changed(this.action);
                    State state7 = this.state7;
                    boolean changed8 = changed7 | composer.changed(state7) | composer.changedInstance(this.sessionViewModel) | composer.changed(this.text) | composer.changed(this.text2);
                    State state8 = this.state8;
                    boolean changed9 = changed8 | composer.changed(state8);
                    State state9 = this.state9;
                    boolean changed10 = changed9 | composer.changed(state9);
                    State state10 = this.state10;
                    boolean changed11 = changed10 | composer.changed(state10);
                    State state11 = this.state11;
                    // Lambdas such as handler and action2, the keyboard controller and the drawer
                    // state go through changed; view models, launchers, scopes, the list and the
                    // file go through changedInstance.
                    boolean changed12 = changed11 | composer.changed(state11) | composer.changed(this.handler) | composer.changedInstance(this.launcher) | composer.changed(this.action2) | composer.changed(this.controller) | composer.changedInstance(this.scope) | composer.changed(this.hostState) | composer.changedInstance(this.list);
                    State state12 = this.state12;
                    boolean changed13 = changed12 | composer.changed(state12) | composer.changedInstance(this.file) | composer.changedInstance(this.scope2) | composer.changedInstance(this.launcher2) | composer.changed(this.action3) | composer.changed(this.enabled) | composer.changedInstance(this.launcher3);
                    State state13 = this.state13;
                    boolean changed14 = changed13 | composer.changed(state13);
                    State state14 = this.state14;
                    boolean changed15 = changed14 | composer.changed(state14) | composer.changedInstance(this.notificationActionReceiver);
                    State state15 = this.state15;
                    boolean changed16 = changed15 | composer.changed(state15) | composer.changedInstance(this.launcher4);
                    // Returns Composer.Companion.getEmpty() on the first composition, when nothing
                    // is stored yet.
                    Object builder = composer.rememberedValue();
                    // Rebuild when any checked input changed or nothing is cached; otherwise the
                    // same AppNavGraph instance is reused, keeping the NavHost builder argument
                    // stable across recompositions.
                    if (changed16 || builder == Composer.Companion.getEmpty()) {
                        // Arguments follow AppNavGraph's own order, which interleaves the State
                        // fields, cast back to MutableState, with the plain mutableState fields;
                        // any reordering here must match that constructor.
                        builder = new AppNavGraph(this.navController, this.providerAuthViewModel2, this.text3, this.action3, this.application, this.context, this.workspaceViewModel, this.action, this.providerAuthViewModel, (MutableState) state6, (MutableState) state, (MutableState) state2, (MutableState) state3, (MutableState) state4, (MutableState) state5, (MutableState) state7, this.sessionViewModel, this.text, this.text2, this.handler, this.launcher, this.action2, this.controller, this.scope, this.hostState, this.list, (MutableState) state12, this.file, this.scope2, this.mutableState, this.mutableState2, this.mutableState3, (MutableState) state8, (MutableState) state9, (MutableState) state10, this.mutableState4, this.mutableState5, (MutableState) state11, this.mutableState6, this.mutableState7, this.snapshotState, this.mutableState8, this.launcher2, this.enabled, this.mutableState9, this.launcher3, this.mutableState10, this.notificationActionReceiver, (MutableState) state13, (MutableState) state14, (MutableState) state15, this.launcher4, this.mutableState11);
                        // Storing the new builder makes the next composition's change checks
                        // compare against it.
                        composer.updateRememberedValue(builder);
                    }
                    // The slot holds an Object, so the cached builder is cast to the Function1
                    // that NavHost expects.
                    Function1 navBuilder = (Function1) builder;
                    composer.endReplaceGroup();
                    // Besides the controller, routeChange and the builder, the remaining object
                    // parameters are passed as null; the graph's destinations come from the
                    // AppNavGraph builder.
                    NavHostKt.NavHost(this.navController, this.routeChange, null, null, null, null, null, null, null, null, navBuilder, composer, 48, 0, 1020);
                }
                break;
            default:
                Composer composer2 = obj;
                // Same skip test as the graph branch, applied at the surface level.
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    // The surface fills the window over the theme background.
                    // The inner instance gets the same captured values with classId 0, so it takes
                    // the graph branch. A fresh instance is created every time this branch
                    // renders.
                    AppSurfaceKt.AppSurface((Function2) ComposableLambdaKt.rememberComposableLambda(-1422228311, true, new VoiceSettingsScreen(this.navController, this.routeChange, this.application, (MutableState) this.state, (MutableState) this.state2, this.workspaceViewModel, (MutableState) this.state3, (MutableState) this.state4, this.providerAuthViewModel, this.context, (MutableState) this.state5, this.providerAuthViewModel2, (MutableState) this.state6, this.action, (MutableState) this.state7, this.sessionViewModel, this.text, this.text2, (MutableState) this.state8, (MutableState) this.state9, (MutableState) this.state10, (MutableState) this.state11, this.handler, this.launcher, this.action2, this.controller, this.scope, this.hostState, this.list, (MutableState) this.state12, this.file, this.scope2, this.launcher2, this.action3, this.enabled, this.launcher3, (MutableState) this.state13, (MutableState) this.state14, this.notificationActionReceiver, (MutableState) this.state15, this.launcher4, this.text3, this.mutableState, this.mutableState2, this.mutableState3, this.mutableState4, this.mutableState5, this.mutableState6, this.mutableState7, this.snapshotState, this.mutableState8, this.mutableState9, this.mutableState10, this.mutableState11, 0), composer2, 54), composer2, 6);
                }
                break;
        }
        // Both branches end here; the body works only through the composer and returns Unit.
        return Unit.INSTANCE;
    }
}
