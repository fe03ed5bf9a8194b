package app.assistant.actions;

import E1.J_2;

import R.S_2;
import R.T0_2;
import R.X_2;

import android.content.Context;

import app.chat.StateGetter;
import app.compose.ComposeGroups;
import app.coroutines.LambdaDispatcher;
import app.navigation.ActionRunnable;
import app.navigation.ChatActionDispatcher;
import app.navigation.NavigateRouteAction;
import app.navigation.RepoUrlProvider;
import app.navigation.StateUpdateAction;
import app.settings2.AgentSettings;
import app.settings2.SettingsStore;
import app.settings3.AppScreensKt;
import app.settings3.Comparisons;
import app.settings3.ProviderAuthViewModel2;
import app.settings3.SettingsUiState;

/**
 * Settings destination content: reads the current settings and wires every change
 * to the settings store or to navigation.
 */
public final class SettingsScreen implements D3.g_2 {
    public final D3.a_2 callbackProvider;
    public final Context context;
    public final String label;
    public final J_2 navigator;
    public final D3.a_2 secondaryEnabledProvider;
    public final SettingsStore settingsStore;
    public final ProviderAuthViewModel2 settingsModel;
    public final D3.a_2 enabledProvider;
    public final D3.c_2 onRefresh;
    public final D3.a_2 stateProvider;
    public final D3.a_2 statusProvider;
    public final D3.a_2 valueProvider;

    public SettingsScreen(ProviderAuthViewModel2 a_settingsModel, RepoUrlProvider a_enabledProvider, StateUpdateAction a_secondaryEnabledProvider, LambdaDispatcher a_onRefresh, StateGetter a_stateProvider, SettingsStore a_settingsStore, String a_label, ActionRunnable a_valueProvider, D3.a_2 a_callbackProvider, J_2 a_navigator, StateUpdateAction a_statusProvider, Context a_context) {
        this.settingsModel = a_settingsModel;
        this.enabledProvider = a_enabledProvider;
        this.secondaryEnabledProvider = a_secondaryEnabledProvider;
        this.onRefresh = a_onRefresh;
        this.stateProvider = a_stateProvider;
        this.settingsStore = a_settingsStore;
        this.label = a_label;
        this.valueProvider = a_valueProvider;
        this.callbackProvider = a_callbackProvider;
        this.navigator = a_navigator;
        this.statusProvider = a_statusProvider;
        this.context = a_context;
    }

    @Override
    public final Object invoke(Object this$composable, Object localNavBackStackEntry, Object composerLocal, Object currentCompositeKeyHash) {
        r.h_2 composable = (r.h_2) this$composable;
        E1.l_2 backStackEntry = (E1.l_2) localNavBackStackEntry;
        R.q_2 composer = (R.q_2) composerLocal;
        ComposeGroups.checkArgs((Number) currentCompositeKeyHash, composable, "$this$composable", backStackEntry, "it");
        // This value is read only at the end, for wakeWordEnabled. All other settings come from
        // stateProvider.
        T0_2 uiState = R.d_2.z(settingsModel.state, composer);
        // This flag controls the dialog below. It is stored only when the slot is empty, so it
        // starts false once and keeps its value across recompositions.
        composer.Z(1552915346);
        Object obj = composer.O();
        S_2 empty = R.m_2.a;
        if (obj == empty) {
            obj = R.d_2.S(Boolean.FALSE, S_2.m);
            composer.j0(obj);
        }
        X_2 dialogVisible = (X_2) obj;
        composer.q(false);
        // These values are unboxed directly, so a provider that returns null throws here.
        boolean enabled = (Boolean) enabledProvider.invoke();
        boolean secondaryEnabled = (Boolean) secondaryEnabledProvider.invoke();
        boolean analyticsEnabled = ((AgentSettings) stateProvider.invoke()).analyticsEnabled;
        composer.Z(1552925843);
        // The callback is rebuilt only when settingsStore changed or the slot is empty. Otherwise
        // SettingsContent gets the same instance as on the last pass.
        boolean changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            // The method name and descriptor string must match the SettingsStore setter: "(Z)V"
            // takes one boolean.
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setAnalyticsEnabled", "setAnalyticsEnabled(Z)V", 0, 22);
            composer.j0(obj);
        }
        composer.q(false);
        // The stored object is cast to J3.e_2 and then to D3.c_2, so the dispatcher must implement
        // both types.
        D3.c_2 onAnalyticsChanged = (D3.c_2) (J3.e_2) obj;
        boolean localRuntimeIdleStopEnabled = ((AgentSettings) stateProvider.invoke()).localRuntimeIdleStopEnabled;
        composer.Z(1552931134);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setLocalRuntimeIdleStopEnabled", "setLocalRuntimeIdleStopEnabled(Z)V", 0, 23);
            composer.j0(obj);
        }
        composer.q(false);
        D3.c_2 onLocalRuntimeIdleStopChanged = (D3.c_2) (J3.e_2) obj;
        // From this Z to the q(false) below, each entry goes through nextGroupChanged. That call
        // gets the closing false together with the next key, and so replaces the usual q(false)/Z
        // pair between entries. Keep the entries in order inside this chain.
        composer.Z(1552938272);
        changed = composer.i(navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            // The integer picks the NavigateRouteAction behaviour. Each navigation callback here
            // needs its own distinct value.
            obj = new NavigateRouteAction(navigator, 9);
            composer.j0(obj);
        }
        D3.a_2 onProviders = (D3.a_2) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552941060, navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 10);
            composer.j0(obj);
        }
        D3.a_2 onModelVisibility = (D3.a_2) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552943873, navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 12);
            composer.j0(obj);
        }
        D3.a_2 onMcps = (D3.a_2) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552946625, navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 13);
            composer.j0(obj);
        }
        D3.a_2 onAgentProfileOpencode = (D3.a_2) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552949322, navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 14);
            composer.j0(obj);
        }
        D3.a_2 onAgentProfileClaude = (D3.a_2) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552952287, navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 15);
            composer.j0(obj);
        }
        D3.a_2 onSystemPrompts = (D3.a_2) obj;
        composer.q(false);
        boolean guestBrowserAgentControlEnabled = ((AgentSettings) stateProvider.invoke()).guestBrowserAgentControlEnabled;
        composer.Z(1552958338);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setGuestBrowserAgentControlEnabled", "setGuestBrowserAgentControlEnabled(Z)V", 0, 28);
            composer.j0(obj);
        }
        composer.q(false);
        D3.c_2 onGuestBrowserAgentControlChanged = (D3.c_2) (J3.e_2) obj;
        composer.Z(1552961187);
        changed = composer.i(navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 16);
            composer.j0(obj);
        }
        D3.a_2 onAgentProfileClaudeMcp = (D3.a_2) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552963868, navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 18);
            composer.j0(obj);
        }
        D3.a_2 onAgentProfileCodex = (D3.a_2) obj;
        // No change key is checked because the callback depends only on dialogVisible, which is
        // itself stored once. So this action is created once per slot.
        obj = ComposeGroups.nextGroupRemembered(1552967851, composer, false);
        if (obj == empty) {
            // This action and onDismiss below both work on the same dialogVisible holder, with
            // arguments 13 and 12.
            obj = new StateUpdateAction(dialogVisible, 13);
            composer.j0(obj);
        }
        D3.a_2 onLocalRuntime = (D3.a_2) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552969566, navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 19);
            composer.j0(obj);
        }
        D3.a_2 onAgentProfileOpencodeMcp = (D3.a_2) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552972102, navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 17);
            composer.j0(obj);
        }
        D3.a_2 onAgentProfileCodexMcp = (D3.a_2) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552974720, navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 20);
            composer.j0(obj);
        }
        D3.a_2 onAgentProfileAntigravityMcp = (D3.a_2) obj;
        composer.q(false);
        // Each setting is read with a fresh stateProvider.invoke() call, not from one shared
        // snapshot.
        String agentId = ((AgentSettings) stateProvider.invoke()).agentId;
        composer.Z(1552978735);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            // Plain setters use SettingsInputAdapter. The integer selects the setter (0 to 7) and
            // each value must stay unique.
            obj = new SettingsInputAdapter(settingsStore, 2);
            composer.j0(obj);
        }
        D3.c_2 onAgentIdChanged = (D3.c_2) obj;
        composer.q(false);
        String language = ((AgentSettings) stateProvider.invoke()).language;
        composer.Z(1552982623);
        // The non-short-circuit | runs both i() checks on every pass, so the composer sees the
        // same sequence of checks even when the first one reports a change. The language callback
        // also depends on context.
        changed = composer.i(settingsStore) | composer.i(context);
        obj = composer.O();
        if (changed || obj == empty) {
            // This is the only callback that captures context besides the store.
            obj = new LambdaDispatcher(settingsStore, 18, context);
            composer.j0(obj);
        }
        D3.c_2 onLanguageChanged = (D3.c_2) obj;
        composer.q(false);
        int codeFontSize = ((AgentSettings) stateProvider.invoke()).codeFontSize;
        composer.Z(1552989844);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new SettingsInputAdapter(settingsStore, 3);
            composer.j0(obj);
        }
        D3.c_2 onCodeFontSizeChanged = (D3.c_2) obj;
        composer.q(false);
        int codeFontWeight = ((AgentSettings) stateProvider.invoke()).codeFontWeight;
        composer.Z(1552993942);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new SettingsInputAdapter(settingsStore, 4);
            composer.j0(obj);
        }
        D3.c_2 onCodeFontWeightChanged = (D3.c_2) obj;
        composer.q(false);
        String theme = ((AgentSettings) stateProvider.invoke()).theme;
        composer.Z(1552998005);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new SettingsInputAdapter(settingsStore, 5);
            composer.j0(obj);
        }
        D3.c_2 onThemeChanged = (D3.c_2) obj;
        composer.q(false);
        String syntaxTheme = ((AgentSettings) stateProvider.invoke()).syntaxTheme;
        composer.Z(1553002813);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new SettingsInputAdapter(settingsStore, 6);
            composer.j0(obj);
        }
        D3.c_2 onSyntaxThemeChanged = (D3.c_2) obj;
        composer.q(false);
        boolean enterToSend = ((AgentSettings) stateProvider.invoke()).enterToSend;
        composer.Z(1553007869);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new SettingsInputAdapter(settingsStore, 7);
            composer.j0(obj);
        }
        D3.c_2 onEnterToSendChanged = (D3.c_2) obj;
        composer.q(false);
        String sendBehavior = ((AgentSettings) stateProvider.invoke()).sendBehavior;
        composer.Z(1553012246);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new SettingsInputAdapter(settingsStore, 0);
            composer.j0(obj);
        }
        D3.c_2 onSendBehaviorChanged = (D3.c_2) obj;
        composer.q(false);
        boolean continuousConversation = ((AgentSettings) stateProvider.invoke()).continuousConversation;
        composer.Z(1553016309);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new SettingsInputAdapter(settingsStore, 1);
            composer.j0(obj);
        }
        D3.c_2 onContinuousConversationChanged = (D3.c_2) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1553018797, navigator);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 11);
            composer.j0(obj);
        }
        D3.a_2 onSystemPrompt = (D3.a_2) obj;
        composer.q(false);
        boolean autoArchiveStaleEnabled = ((AgentSettings) stateProvider.invoke()).autoArchiveStaleEnabled;
        composer.Z(1553024730);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            // Auto-archive setters use the same bound-reference form as analytics: days and max
            // sessions take an int ("(I)V"), and the toggles take a boolean.
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setAutoArchiveStaleEnabled", "setAutoArchiveStaleEnabled(Z)V", 0, 24);
            composer.j0(obj);
        }
        composer.q(false);
        D3.c_2 onAutoArchiveStaleChanged = (D3.c_2) (J3.e_2) obj;
        int autoArchiveStaleDays = ((AgentSettings) stateProvider.invoke()).autoArchiveStaleDays;
        composer.Z(1553029783);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setAutoArchiveStaleDays", "setAutoArchiveStaleDays(I)V", 0, 25);
            composer.j0(obj);
        }
        composer.q(false);
        D3.c_2 onAutoArchiveStaleDaysChanged = (D3.c_2) (J3.e_2) obj;
        boolean autoArchiveMaxSessionsEnabled = ((AgentSettings) stateProvider.invoke()).autoArchiveMaxSessionsEnabled;
        composer.Z(1553035616);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setAutoArchiveMaxSessionsEnabled", "setAutoArchiveMaxSessionsEnabled(Z)V", 0, 26);
            composer.j0(obj);
        }
        composer.q(false);
        D3.c_2 onAutoArchiveMaxSessionsEnabledChanged = (D3.c_2) (J3.e_2) obj;
        int autoArchiveMaxSessions = ((AgentSettings) stateProvider.invoke()).autoArchiveMaxSessions;
        composer.Z(1553041049);
        changed = composer.i(settingsStore);
        obj = composer.O();
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setAutoArchiveMaxSessions", "setAutoArchiveMaxSessions(I)V", 0, 27);
            composer.j0(obj);
        }
        composer.q(false);
        D3.c_2 onAutoArchiveMaxSessionsChanged = (D3.c_2) (J3.e_2) obj;
        // wakeWordEnabled is the only value read from the view model state. It is read after all
        // callbacks are built.
        boolean wakeWordEnabled = ((SettingsUiState) uiState.getValue()).wakeWordEnabled;
        // Arguments are positional and must follow the SettingsContent parameter order. The
        // literal false sits between onThemeChanged and syntaxTheme, and the trailing integers
        // come after the composer.
        AppScreensKt.SettingsContent(enabled, secondaryEnabled, onRefresh, analyticsEnabled, onAnalyticsChanged, localRuntimeIdleStopEnabled, onLocalRuntimeIdleStopChanged, label, valueProvider, callbackProvider, onProviders, onModelVisibility, onMcps, onAgentProfileOpencode, onAgentProfileClaude, onSystemPrompts, guestBrowserAgentControlEnabled, onGuestBrowserAgentControlChanged, onAgentProfileClaudeMcp, onAgentProfileCodex, statusProvider, onLocalRuntime, onAgentProfileOpencodeMcp, onAgentProfileCodexMcp, onAgentProfileAntigravityMcp, agentId, onAgentIdChanged, language, onLanguageChanged, codeFontSize, onCodeFontSizeChanged, codeFontWeight, onCodeFontWeightChanged, theme, onThemeChanged, false, syntaxTheme, onSyntaxThemeChanged, enterToSend, onEnterToSendChanged, sendBehavior, onSendBehaviorChanged, continuousConversation, onContinuousConversationChanged, onSystemPrompt, autoArchiveStaleEnabled, onAutoArchiveStaleChanged, autoArchiveStaleDays, onAutoArchiveStaleDaysChanged, autoArchiveMaxSessionsEnabled, onAutoArchiveMaxSessionsEnabledChanged, autoArchiveMaxSessions, onAutoArchiveMaxSessionsChanged, wakeWordEnabled, composer, 0, 0, 48, 0, 0, 0, 0, 16);
        // The dialog group exists only while the flag is true. Its remembered onDismiss is
        // therefore rebuilt each time the dialog shows again after being hidden.
        if ((Boolean) dialogVisible.getValue()) {
            composer.Z(1553049100);
            obj = composer.O();
            if (obj == empty) {
                obj = new StateUpdateAction(dialogVisible, 12);
                composer.j0(obj);
            }
            D3.a_2 onDismiss = (D3.a_2) obj;
            composer.q(false);
            Comparisons.showDialog(label, onDismiss, composer, 48);
        }
        return q3.y_2.a;
    }
}
