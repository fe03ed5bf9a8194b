package app.assistant.actions;

import E1.J_2;
import E1.l_2;

import R.q_2;

import app.chat.SessionManager;
import app.coroutines.LambdaDispatcher;
import app.dispatch.BridgeDispatch;
import app.navigation.FormEventHandler;
import app.navigation.RefreshAction;
import app.settings3.AppScreens;
import app.ui.BooleanSetterLambda;
import app.ui.StateUpdater;
import app.ui.WorkspaceUiState;
import app.ui.WorkspaceViewModel;
import app.util.ArgumentChecks;

import r.h_2;

/**
 * Composes the Workspace screen and forwards its callbacks to the matching
 * {@link WorkspaceViewModel}/navigation methods.
 */
public final class WorkspaceContent implements D3.g_2 {
    public final WorkspaceViewModel viewModel;
    public final D3.c_2 repository;
    public final J_2 session;
    public final D3.a_2 onFolderSelected;
    public final D3.a_2 onConnectionSaved;

    /**
     * Arguments are stored under other names: runRemoteCommand becomes repository and
     * interruptReconnect becomes session. onFolderSelected and onConnectionSaved go to
     * WorkspaceScreen as given, never wrapped or cached.
     */
    public WorkspaceContent(final WorkspaceViewModel viewModel, final StateUpdater runRemoteCommand,
            final J_2 interruptReconnect, final SessionManager onFolderSelected,
            final BooleanSetterLambda onConnectionSaved) {
        this.viewModel = viewModel;
        this.repository = runRemoteCommand;
        this.session = interruptReconnect;
        this.onFolderSelected = onFolderSelected;
        this.onConnectionSaved = onConnectionSaved;
    }

    @Override
    public final Object invoke(final Object $this$composable, final Object it, final Object applicationAssets, final Object index) {
        final h_2 animatedscope = (h_2) $this$composable;
        l_2 entry = (l_2) it;
        q_2 $this$collectAsState$iv$iv = (q_2) applicationAssets;
        Number changedFlags = (Number) index;
        ArgumentChecks.checkComposableArgs(changedFlags, animatedscope, "$this$composable", entry, "it");
        // Reads the current value of viewModel.uiState on every call; the cast fails if it holds
        // anything but a WorkspaceUiState.
        WorkspaceUiState state = (WorkspaceUiState) R.d_2.z(viewModel.uiState, $this$collectAsState$iv$iv).getValue();
        // Every callback below follows one pattern. The value from O() is reused, and a new
        // callback is built and stored with j0 only when i(receiver) is true or O() returns
        // R.m_2.a. Each Z(key) is matched by a q(false) after its block, so keep each pair
        // together and give a new block its own key.
        $this$collectAsState$iv$iv.Z(-1100678947);
        WorkspaceViewModel receiver$iv = this.viewModel;
        boolean invalid$iv = $this$collectAsState$iv$iv.i(receiver$iv);
        Object value$iv = $this$collectAsState$iv$iv.O();
        if (invalid$iv || value$iv == R.m_2.a) {
            // The first argument matches the parameter count in the signature string and decides
            // the cast below. It is 1 for selectRuntime(String) with D3.c_2, 0 for refresh() with
            // D3.a_2, and 2 for testConnection with D3.e_2. Change all three together.
            value$iv = new SettingsStringAction(1, receiver$iv, WorkspaceViewModel.class, "selectRuntime", "selectRuntime(Ljava/lang/String;)V", 0, 29);
            $this$collectAsState$iv$iv.j0(value$iv);
        }
        J3.e_2 onSelectRuntime = (J3.e_2) value$iv;
        $this$collectAsState$iv$iv.q(false);
        D3.c_2 selectRuntime = (D3.c_2) onSelectRuntime;
        $this$collectAsState$iv$iv.Z(-1100671327);
        WorkspaceViewModel receiver = this.viewModel;
        boolean invalid = $this$collectAsState$iv$iv.i(receiver);
        Object next = $this$collectAsState$iv$iv.O();
        if (invalid || next == R.m_2.a) {
            // FormEventHandler takes the view model directly, not a method name, and is cast
            // straight to D3.c_2.
            next = new FormEventHandler(receiver, 2);
            $this$collectAsState$iv$iv.j0(next);
        }
        D3.c_2 onConnectionFieldChange = (D3.c_2) next;
        $this$collectAsState$iv$iv.q(false);
        $this$collectAsState$iv$iv.Z(-1100668032);
        WorkspaceViewModel receiver2 = this.viewModel;
        boolean invalidArg$iv = $this$collectAsState$iv$iv.i(receiver2);
        Object value = $this$collectAsState$iv$iv.O();
        if (invalidArg$iv || value == R.m_2.a) {
            value = new RemoteHostActions(1, receiver2, WorkspaceViewModel.class, "deleteConnection", "deleteConnection(Ljava/lang/String;)V", 0, 3);
            $this$collectAsState$iv$iv.j0(value);
        }
        J3.e_2 onDeleteConnection = (J3.e_2) value;
        $this$collectAsState$iv$iv.q(false);
        D3.c_2 deleteConnection = (D3.c_2) onDeleteConnection;
        $this$collectAsState$iv$iv.Z(-1100665826);
        WorkspaceViewModel receiver3 = this.viewModel;
        boolean invalidArg = $this$collectAsState$iv$iv.i(receiver3);
        Object value2 = $this$collectAsState$iv$iv.O();
        if (invalidArg || value2 == R.m_2.a) {
            // The signature ends in a Continuation, and the value is cast to the two-argument
            // D3.e_2.
            value2 = new BridgeDispatch(2, receiver3, WorkspaceViewModel.class, "testConnection", "testConnection-gIAlu-s(Lcom/example/andcode/feature/workspace/ConnectionFormState;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 16);
            $this$collectAsState$iv$iv.j0(value2);
        }
        J3.e_2 onTestConnection = (J3.e_2) value2;
        $this$collectAsState$iv$iv.q(false);
        D3.e_2 testConnection = (D3.e_2) onTestConnection;
        $this$collectAsState$iv$iv.Z(-1100663913);
        WorkspaceViewModel receiver4 = this.viewModel;
        boolean invalidArg2 = $this$collectAsState$iv$iv.i(receiver4);
        Object value3 = $this$collectAsState$iv$iv.O();
        if (invalidArg2 || value3 == R.m_2.a) {
            value3 = new NoArgReference(0, receiver4, WorkspaceViewModel.class, "refresh", "refresh()V", 0, 24);
            $this$collectAsState$iv$iv.j0(value3);
        }
        J3.e_2 onRefresh = (J3.e_2) value3;
        $this$collectAsState$iv$iv.q(false);
        D3.a_2 refresh = (D3.a_2) onRefresh;
        $this$collectAsState$iv$iv.Z(-1100661916);
        D3.c_2 runRemoteCommand = this.repository;
        // The single | evaluates both checks on every pass, so neither call is skipped. The
        // callback is rebuilt if either the repository or the session changes; viewModel plays no
        // part.
        boolean invalidArg3 = $this$collectAsState$iv$iv.g(runRemoteCommand) | $this$collectAsState$iv$iv.i(this.session);
        Object value4 = $this$collectAsState$iv$iv.O();
        if (invalidArg3 || value4 == R.m_2.a) {
            value4 = new LambdaDispatcher((StateUpdater) runRemoteCommand, 20, this.session);
            $this$collectAsState$iv$iv.j0(value4);
        }
        D3.c_2 onSaveConnection = (D3.c_2) value4;
        $this$collectAsState$iv$iv.q(false);
        $this$collectAsState$iv$iv.Z(-1100653728);
        WorkspaceViewModel receiver5 = this.viewModel;
        boolean invalidArg4 = $this$collectAsState$iv$iv.i(receiver5);
        Object value5 = $this$collectAsState$iv$iv.O();
        if (invalidArg4 || value5 == R.m_2.a) {
            value5 = new NoArgReference(0, receiver5, WorkspaceViewModel.class, "openFolderPicker", "openFolderPicker()V", 0, 25);
            $this$collectAsState$iv$iv.j0(value5);
        }
        J3.e_2 onOpenFolderPicker = (J3.e_2) value5;
        $this$collectAsState$iv$iv.q(false);
        D3.a_2 openFolderPicker = (D3.a_2) onOpenFolderPicker;
        $this$collectAsState$iv$iv.Z(-1100651456);
        WorkspaceViewModel receiver6 = this.viewModel;
        boolean invalidArg5 = $this$collectAsState$iv$iv.i(receiver6);
        Object value6 = $this$collectAsState$iv$iv.O();
        if (invalidArg5 || value6 == R.m_2.a) {
            value6 = new RemoteHostActions(1, receiver6, WorkspaceViewModel.class, "browseFolderInto", "browseFolderInto(Ljava/lang/String;)V", 0, 4);
            $this$collectAsState$iv$iv.j0(value6);
        }
        J3.e_2 onBrowseFolderInto = (J3.e_2) value6;
        $this$collectAsState$iv$iv.q(false);
        D3.c_2 browseFolderInto = (D3.c_2) onBrowseFolderInto;
        $this$collectAsState$iv$iv.Z(-1100649250);
        WorkspaceViewModel receiver7 = this.viewModel;
        boolean invalidArg6 = $this$collectAsState$iv$iv.i(receiver7);
        Object value7 = $this$collectAsState$iv$iv.O();
        if (invalidArg6 || value7 == R.m_2.a) {
            value7 = new NoArgReference(0, receiver7, WorkspaceViewModel.class, "browseFolderUp", "browseFolderUp()V", 0, 26);
            $this$collectAsState$iv$iv.j0(value7);
        }
        J3.e_2 onBrowseFolderUp = (J3.e_2) value7;
        $this$collectAsState$iv$iv.q(false);
        D3.a_2 browseFolderUp = (D3.a_2) onBrowseFolderUp;
        $this$collectAsState$iv$iv.Z(-1100647128);
        // RefreshAction gets the view model itself, so it is a separate callback from refresh
        // above even though both target viewModel.
        Object refreshTarget = this.viewModel;
        boolean invalidArg7 = $this$collectAsState$iv$iv.i(refreshTarget);
        Object value8 = $this$collectAsState$iv$iv.O();
        if (invalidArg7 || value8 == R.m_2.a) {
            value8 = new RefreshAction((WorkspaceViewModel) refreshTarget, 1);
            $this$collectAsState$iv$iv.j0(value8);
        }
        D3.a_2 onRefreshFolderPicker = (D3.a_2) value8;
        $this$collectAsState$iv$iv.q(false);
        $this$collectAsState$iv$iv.Z(-1100644509);
        WorkspaceViewModel receiver8 = this.viewModel;
        boolean invalidArg8 = $this$collectAsState$iv$iv.i(receiver8);
        Object value9 = $this$collectAsState$iv$iv.O();
        if (invalidArg8 || value9 == R.m_2.a) {
            value9 = new NoArgReference(0, receiver8, WorkspaceViewModel.class, "dismissFolderPicker", "dismissFolderPicker()V", 0, 22);
            $this$collectAsState$iv$iv.j0(value9);
        }
        J3.e_2 onDismissFolderPicker = (J3.e_2) value9;
        $this$collectAsState$iv$iv.q(false);
        D3.a_2 dismissFolderPicker = (D3.a_2) onDismissFolderPicker;
        $this$collectAsState$iv$iv.Z(-1100641812);
        WorkspaceViewModel receiver9 = this.viewModel;
        boolean invalidArg9 = $this$collectAsState$iv$iv.i(receiver9);
        Object value10 = $this$collectAsState$iv$iv.O();
        if (invalidArg9 || value10 == R.m_2.a) {
            value10 = new NoArgReference(0, receiver9, WorkspaceViewModel.class, "onDeviceStorageAccessChanged", "onDeviceStorageAccessChanged()V", 0, 23);
            $this$collectAsState$iv$iv.j0(value10);
        }
        J3.e_2 onDeviceStorageAccessChanged = (J3.e_2) value10;
        $this$collectAsState$iv$iv.q(false);
        D3.a_2 deviceStorageAccessChanged = (D3.a_2) onDeviceStorageAccessChanged;
        $this$collectAsState$iv$iv.Z(-1100639267);
        WorkspaceViewModel receiver10 = this.viewModel;
        boolean invalidArg10 = $this$collectAsState$iv$iv.i(receiver10);
        Object value11 = $this$collectAsState$iv$iv.O();
        if (invalidArg10 || value11 == R.m_2.a) {
            value11 = new RemoteHostActions(1, receiver10, WorkspaceViewModel.class, "removeProject", "removeProject(Ljava/lang/String;)V", 0, 0);
            $this$collectAsState$iv$iv.j0(value11);
        }
        J3.e_2 onRemoveProject = (J3.e_2) value11;
        $this$collectAsState$iv$iv.q(false);
        D3.c_2 removeProject = (D3.c_2) onRemoveProject;
        $this$collectAsState$iv$iv.Z(-1100637022);
        WorkspaceViewModel receiver11 = this.viewModel;
        boolean invalidArg11 = $this$collectAsState$iv$iv.i(receiver11);
        Object value12 = $this$collectAsState$iv$iv.O();
        if (invalidArg11 || value12 == R.m_2.a) {
            value12 = new RemoteHostActions(1, receiver11, WorkspaceViewModel.class, "deleteProjectFiles", "deleteProjectFiles(Ljava/lang/String;)V", 0, 1);
            $this$collectAsState$iv$iv.j0(value12);
        }
        J3.e_2 onDeleteProjectFiles = (J3.e_2) value12;
        $this$collectAsState$iv$iv.q(false);
        D3.c_2 deleteProjectFiles = (D3.c_2) onDeleteProjectFiles;
        $this$collectAsState$iv$iv.Z(-1100634556);
        WorkspaceViewModel receiver12 = this.viewModel;
        boolean invalidArg12 = $this$collectAsState$iv$iv.i(receiver12);
        Object value13 = $this$collectAsState$iv$iv.O();
        if (invalidArg12 || value13 == R.m_2.a) {
            value13 = new RemoteHostActions(1, receiver12, WorkspaceViewModel.class, "dismissDeleteFailure", "dismissDeleteFailure(Ljava/lang/String;)V", 0, 2);
            $this$collectAsState$iv$iv.j0(value13);
        }
        J3.e_2 onDismissDeleteFailure = (J3.e_2) value13;
        $this$collectAsState$iv$iv.q(false);
        D3.c_2 dismissDeleteFailure = (D3.c_2) onDismissDeleteFailure;
        $this$collectAsState$iv$iv.Z(-1100632548);
        // Keyed only on session, so a changed view model leaves this callback in place.
        boolean invalidArg13 = $this$collectAsState$iv$iv.i(this.session);
        Object value14 = $this$collectAsState$iv$iv.O();
        if (invalidArg13 || value14 == R.m_2.a) {
            value14 = new SettingsNavAction(this.session, 23);
            $this$collectAsState$iv$iv.j0(value14);
        }
        D3.a_2 browseWorkspaceRuntimeScreen = (D3.a_2) value14;
        $this$collectAsState$iv$iv.q(false);
        // Arguments are positional and many share a type (D3.a_2 or D3.c_2). Swapping two still
        // compiles but wires the wrong action, so keep WorkspaceScreen's parameter order.
        AppScreens.WorkspaceScreen(state, selectRuntime, onConnectionFieldChange, deleteConnection, testConnection, refresh, onSaveConnection, this.onFolderSelected, this.onConnectionSaved, openFolderPicker, browseFolderInto, browseFolderUp, onRefreshFolderPicker, dismissFolderPicker, deviceStorageAccessChanged, removeProject, deleteProjectFiles, dismissDeleteFailure, browseWorkspaceRuntimeScreen, $this$collectAsState$iv$iv, 0, 0);
        return q3.y_2.a;
    }
}
