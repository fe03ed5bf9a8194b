/*
 * Builds the Workspace destination's content. Each composition reads the newest WorkspaceUiState
 * from the view model's flow and hands it, with eighteen callbacks, to AppScreens.WorkspaceScreen.
 * Sixteen callbacks are made inside their own replace groups and remembered, so while the captured
 * objects stay unchanged, recomposition passes WorkspaceScreen the same objects instead of new
 * lambdas. Most forward one call to a WorkspaceViewModel method. The edit-connection one also
 * navigates to the remote-connection route, and others come from testConnectionAction,
 * LambdaDispatcher, RefreshAction and SettingsNavAction. The two Function0 constructor arguments
 * pass straight through.
 */
package app.assistant.actions;

import androidx.navigation.NavHostController;
import androidx.navigation.NavBackStackEntry;

import androidx.compose.runtime.Composer; import androidx.compose.runtime.SnapshotStateKt; import kotlin.coroutines.EmptyCoroutineContext; import kotlin.Unit; import kotlin.jvm.functions.*;

import app.coroutines.LambdaDispatcher;
import app.navigation.RefreshAction;
import app.settings3.AppScreens;
import app.navigation.StateCallback;
import app.ui.WorkspaceUiState;
import app.ui.WorkspaceViewModel;
import app.compose.ComposeGroups;

import androidx.compose.animation.AnimatedContentScope;

/**
 * Composes the Workspace screen and forwards its callbacks to the matching
 * {@link WorkspaceViewModel}/navigation methods.
 */
public final class WorkspaceContent implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    /**
     * Captured by every view-model callback below. changedInstance compares it by identity, so
     * passing a different instance rebuilds those callbacks on the next composition.
     */
    public final WorkspaceViewModel viewModel;
    /**
     * Holds the runRemoteCommand argument. It goes only into LambdaDispatcher and is compared with
     * changed, which uses equality rather than identity.
     */
    public final Function1 repository;
    /**
     * Holds the interruptReconnect controller. The edit-connection callback navigates with it, and
     * LambdaDispatcher and SettingsNavAction receive it when built.
     */
    public final NavHostController session;
    /**
     * This and onConnectionSaved are passed to WorkspaceScreen as given, with no replace group
     * around them.
     */
    public final Function0 onFolderSelected;
    public final Function0 onConnectionSaved;

    /**
     * The StateCallback is stored in a Function1 field, so it has to be a Function1.
     */
    public WorkspaceContent(final WorkspaceViewModel viewModel, final StateCallback runRemoteCommand,
            final NavHostController interruptReconnect, final Function0 onFolderSelected,
            final Function0 onConnectionSaved) {
        this.viewModel = viewModel;
        this.repository = runRemoteCommand;
        this.session = interruptReconnect;
        this.onFolderSelected = onFolderSelected;
        this.onConnectionSaved = onConnectionSaved;
    }

    @Override
    public final Unit invoke(final AnimatedContentScope $this$composable, final NavBackStackEntry it, final Composer applicationAssets, final Integer index) {
        final AnimatedContentScope animatedscope = $this$composable;
        NavBackStackEntry entry = it;
        Composer $this$collectAsState$iv$iv = applicationAssets;
        Number changedFlags = index;
        // Hands the changed flags and both receivers, each with its parameter name, to
        // ComposeGroups.checkArgs before any other composer work.
        ComposeGroups.checkArgs(changedFlags, animatedscope, "$this$composable", entry, "it");
        // collectAsState starts from the flow's current value and updates as the flow emits.
        // Reading getValue here ties this body to that state, so a new emitted value leads to
        // recomposition and WorkspaceScreen gets the new state.
        WorkspaceUiState state = (WorkspaceUiState) SnapshotStateKt.collectAsState(viewModel.getUiState(), EmptyCoroutineContext.INSTANCE, $this$collectAsState$iv$iv, 0, 0).getValue();
        // Every callback below follows one pattern. The value from O() is reused, and a new
        // callback is built and stored with j0 only when i(receiver) is true or O() returns
        // Composer.Companion.getEmpty(). Each Z(key) is matched by a q(false) after its block, so keep each pair
        // together and give a new block its own key.
        $this$collectAsState$iv$iv.startReplaceGroup(-1100678947);
        WorkspaceViewModel receiver$iv = this.viewModel;
        // Worked case: on the first composition rememberedValue returns Empty, so the lambda is
        // made and stored. On a later one with the same view model, invalid$iv is false and the
        // stored lambda comes back, so WorkspaceScreen sees an unchanged argument.
        boolean invalid$iv = $this$collectAsState$iv$iv.changedInstance(receiver$iv);
        Object value$iv = $this$collectAsState$iv$iv.rememberedValue();
        if (invalid$iv || value$iv == Composer.Companion.getEmpty()) {
            // The first argument matches the parameter count in the signature string and decides
            // the cast below. It is 1 for selectRuntime(String) with Function1, 0 for refresh() with
            // Function0, and 2 for testConnection with Function2. Change all three together.
            value$iv = (Function1<String, Unit>) a -> { receiver$iv.selectRuntime(a); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value$iv);
        }
        Object onSelectRuntime =  value$iv;
        $this$collectAsState$iv$iv.endReplaceGroup();
        // The remembered slot holds Object, so each value is cast back to the Function type
        // WorkspaceScreen expects once its group ends.
        Function1 selectRuntime = (Function1) onSelectRuntime;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100671327);
        WorkspaceViewModel receiver = this.viewModel;
        boolean invalid = $this$collectAsState$iv$iv.changedInstance(receiver);
        Object next = $this$collectAsState$iv$iv.rememberedValue();
        if (invalid || next == Composer.Companion.getEmpty()) {
            // FormEventHandler takes the view model directly, not a method name, and is cast
            // straight to Function1.
            next = (Function1<Object, Unit>) profile -> { receiver.editConnection((com.dalvaro.andcode.data.connection.ConnectionProfile) profile); this.session.navigate("remote-connection"); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(next);
        }
        Function1 onConnectionFieldChange = (Function1) next;
        $this$collectAsState$iv$iv.endReplaceGroup();
        $this$collectAsState$iv$iv.startReplaceGroup(-1100668032);
        WorkspaceViewModel receiver2 = this.viewModel;
        boolean invalidArg$iv = $this$collectAsState$iv$iv.changedInstance(receiver2);
        Object value = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg$iv || value == Composer.Companion.getEmpty()) {
            value = (Function1<String, Unit>) a -> { receiver2.deleteConnection(a); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value);
        }
        Object onDeleteConnection =  value;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function1 deleteConnection = (Function1) onDeleteConnection;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100665826);
        WorkspaceViewModel receiver3 = this.viewModel;
        boolean invalidArg = $this$collectAsState$iv$iv.changedInstance(receiver3);
        Object value2 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg || value2 == Composer.Companion.getEmpty()) {
            // The signature ends in a Continuation, and the value is cast to the two-argument
            // Function2.
            value2 = WorkspaceActionsKt.testConnectionAction(receiver3);
            $this$collectAsState$iv$iv.updateRememberedValue(value2);
        }
        Object onTestConnection =  value2;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function2 testConnection = (Function2) onTestConnection;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100663913);
        WorkspaceViewModel receiver4 = this.viewModel;
        boolean invalidArg2 = $this$collectAsState$iv$iv.changedInstance(receiver4);
        Object value3 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg2 || value3 == Composer.Companion.getEmpty()) {
            // Forwards to refresh() with no argument. It is kept apart from the folder-picker
            // refresh built later with RefreshAction.
            value3 = (Function0<Unit>) () -> { receiver4.refresh(); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value3);
        }
        Object onRefresh =  value3;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function0 refresh = (Function0) onRefresh;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100661916);
        Function1 runRemoteCommand = this.repository;
        // The non-short-circuit | runs both checks every time. Each composer check records the
        // value it was given, so skipping the second would leave the stored controller stale for
        // the next comparison. changed compares by equality, changedInstance by identity.
        boolean invalidArg3 = $this$collectAsState$iv$iv.changed(runRemoteCommand) | $this$collectAsState$iv$iv.changedInstance(this.session);
        Object value4 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg3 || value4 == Composer.Companion.getEmpty()) {
            // The dispatcher captures both the callback and the controller, which is why both feed
            // the check above. The 20 is passed as written.
            value4 = new LambdaDispatcher(runRemoteCommand, 20, this.session);
            $this$collectAsState$iv$iv.updateRememberedValue(value4);
        }
        Function1 onSaveConnection = (Function1) value4;
        $this$collectAsState$iv$iv.endReplaceGroup();
        $this$collectAsState$iv$iv.startReplaceGroup(-1100653728);
        WorkspaceViewModel receiver5 = this.viewModel;
        boolean invalidArg4 = $this$collectAsState$iv$iv.changedInstance(receiver5);
        Object value5 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg4 || value5 == Composer.Companion.getEmpty()) {
            // Opens the picker. The callbacks the picker uses next, browseFolderInto,
            // browseFolderUp, the RefreshAction one and dismissFolderPicker, are built in the
            // following groups.
            value5 = (Function0<Unit>) () -> { receiver5.openFolderPicker(); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value5);
        }
        Object onOpenFolderPicker =  value5;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function0 openFolderPicker = (Function0) onOpenFolderPicker;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100651456);
        WorkspaceViewModel receiver6 = this.viewModel;
        boolean invalidArg5 = $this$collectAsState$iv$iv.changedInstance(receiver6);
        Object value6 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg5 || value6 == Composer.Companion.getEmpty()) {
            // browseFolderInto receives the String the screen passes in. browseFolderUp below
            // takes nothing, so one is a Function1 and the other a Function0.
            value6 = (Function1<String, Unit>) a -> { receiver6.browseFolderInto(a); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value6);
        }
        Object onBrowseFolderInto =  value6;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function1 browseFolderInto = (Function1) onBrowseFolderInto;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100649250);
        WorkspaceViewModel receiver7 = this.viewModel;
        boolean invalidArg6 = $this$collectAsState$iv$iv.changedInstance(receiver7);
        Object value7 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg6 || value7 == Composer.Companion.getEmpty()) {
            value7 = (Function0<Unit>) () -> { receiver7.browseFolderUp(); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value7);
        }
        Object onBrowseFolderUp =  value7;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function0 browseFolderUp = (Function0) onBrowseFolderUp;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100647128);
        // Held as Object and cast back to WorkspaceViewModel when RefreshAction is built. The 1 is
        // passed as written, and RefreshAction must be a Function0 for the cast below.
        Object refreshTarget = this.viewModel;
        boolean invalidArg7 = $this$collectAsState$iv$iv.changedInstance(refreshTarget);
        Object value8 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg7 || value8 == Composer.Companion.getEmpty()) {
            value8 = new RefreshAction((WorkspaceViewModel) refreshTarget, 1);
            $this$collectAsState$iv$iv.updateRememberedValue(value8);
        }
        Function0 onRefreshFolderPicker = (Function0) value8;
        $this$collectAsState$iv$iv.endReplaceGroup();
        $this$collectAsState$iv$iv.startReplaceGroup(-1100644509);
        WorkspaceViewModel receiver8 = this.viewModel;
        boolean invalidArg8 = $this$collectAsState$iv$iv.changedInstance(receiver8);
        Object value9 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg8 || value9 == Composer.Companion.getEmpty()) {
            value9 = (Function0<Unit>) () -> { receiver8.dismissFolderPicker(); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value9);
        }
        Object onDismissFolderPicker =  value9;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function0 dismissFolderPicker = (Function0) onDismissFolderPicker;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100641812);
        WorkspaceViewModel receiver9 = this.viewModel;
        boolean invalidArg9 = $this$collectAsState$iv$iv.changedInstance(receiver9);
        Object value10 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg9 || value10 == Composer.Companion.getEmpty()) {
            value10 = (Function0<Unit>) () -> { receiver9.onDeviceStorageAccessChanged(); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value10);
        }
        Object onDeviceStorageAccessChanged =  value10;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function0 deviceStorageAccessChanged = (Function0) onDeviceStorageAccessChanged;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100639267);
        WorkspaceViewModel receiver10 = this.viewModel;
        boolean invalidArg10 = $this$collectAsState$iv$iv.changedInstance(receiver10);
        Object value11 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg10 || value11 == Composer.Companion.getEmpty()) {
            // removeProject, deleteProjectFiles and dismissDeleteFailure each take the String
            // supplied by the screen and forward it unchanged. Their groups differ only in key and
            // target method.
            value11 = (Function1<String, Unit>) a -> { receiver10.removeProject(a); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value11);
        }
        Object onRemoveProject =  value11;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function1 removeProject = (Function1) onRemoveProject;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100637022);
        WorkspaceViewModel receiver11 = this.viewModel;
        boolean invalidArg11 = $this$collectAsState$iv$iv.changedInstance(receiver11);
        Object value12 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg11 || value12 == Composer.Companion.getEmpty()) {
            value12 = (Function1<String, Unit>) a -> { receiver11.deleteProjectFiles(a); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value12);
        }
        Object onDeleteProjectFiles =  value12;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function1 deleteProjectFiles = (Function1) onDeleteProjectFiles;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100634556);
        WorkspaceViewModel receiver12 = this.viewModel;
        boolean invalidArg12 = $this$collectAsState$iv$iv.changedInstance(receiver12);
        Object value13 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg12 || value13 == Composer.Companion.getEmpty()) {
            value13 = (Function1<String, Unit>) a -> { receiver12.dismissDeleteFailure(a); return Unit.INSTANCE; };
            $this$collectAsState$iv$iv.updateRememberedValue(value13);
        }
        Object onDismissDeleteFailure =  value13;
        $this$collectAsState$iv$iv.endReplaceGroup();
        Function1 dismissDeleteFailure = (Function1) onDismissDeleteFailure;
        $this$collectAsState$iv$iv.startReplaceGroup(-1100632548);
        // Only the controller is checked here, since SettingsNavAction is built from it alone,
        // with 23 passed as written. The view model plays no part.
        boolean invalidArg13 = $this$collectAsState$iv$iv.changedInstance(this.session);
        Object value14 = $this$collectAsState$iv$iv.rememberedValue();
        if (invalidArg13 || value14 == Composer.Companion.getEmpty()) {
            value14 = new SettingsNavAction(this.session, 23);
            $this$collectAsState$iv$iv.updateRememberedValue(value14);
        }
        Function0 browseWorkspaceRuntimeScreen = (Function0) value14;
        $this$collectAsState$iv$iv.endReplaceGroup();
        // Arguments are positional and many share a type (Function0 or Function1). Swapping two still
        // compiles but wires the wrong action, so keep WorkspaceScreen's parameter order.
        AppScreens.WorkspaceScreen(state, selectRuntime, onConnectionFieldChange, deleteConnection, testConnection, refresh, onSaveConnection, this.onFolderSelected, this.onConnectionSaved, openFolderPicker, browseFolderInto, browseFolderUp, onRefreshFolderPicker, dismissFolderPicker, deviceStorageAccessChanged, removeProject, deleteProjectFiles, dismissDeleteFailure, browseWorkspaceRuntimeScreen, $this$collectAsState$iv$iv, 0, 0);
        // Returns Unit. All output of this body goes through WorkspaceScreen on the composer.
        return Unit.INSTANCE;
    }
}
