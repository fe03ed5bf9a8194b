/*
 * Builds the settings screen for one navigation destination on each composition. It collects
 * settingsModel's state and reads each setting from the AgentSettings returned by stateProvider.
 * It pairs every value with a callback remembered in the Composer, so recompositions reuse the
 * same callback objects until settingsStore, navigator or context is replaced. Everything then
 * goes to AppScreensKt.SettingsContent in one call. A remembered dialogVisible flag, handed only
 * to the onLocalRuntime callback and the dialog's dismiss callback, decides whether
 * Comparisons.showDialog is also emitted.
 */
package app.assistant.actions;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import androidx.navigation.NavBackStackEntry;
import kotlin.Unit;
import androidx.navigation.NavHostController;
import androidx.compose.runtime.State;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import kotlin.coroutines.EmptyCoroutineContext;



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
public final class SettingsScreen implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    /**
     * Handed to SettingsContent as it stands; nothing here invokes it.
     */
    public final Function0 callbackProvider;
    public final Context context;
    /**
     * Used twice: as an argument to SettingsContent and as the first argument of
     * Comparisons.showDialog.
     */
    public final String label;
    public final NavHostController navigator;
    /**
     * Invoked once per composition and cast to Boolean; a null or non-Boolean result fails during
     * composition with NullPointerException or ClassCastException.
     */
    public final Function0 secondaryEnabledProvider;
    public final SettingsStore settingsStore;
    /**
     * Only getState() is used, collected as Compose State; the setters below go to settingsStore
     * instead.
     */
    public final ProviderAuthViewModel2 settingsModel;
    public final Function0 enabledProvider;
    /**
     * Passed through to SettingsContent without being called here.
     */
    public final Function1 onRefresh;
    /**
     * Must return an AgentSettings. It is called again for every setting read in invoke rather
     * than once, so each value comes from whatever the provider returns at that moment.
     */
    public final Function0 stateProvider;
    public final Function0 statusProvider;
    public final Function0 valueProvider;

    /**
     * The concrete RepoUrlProvider, StateUpdateAction, LambdaDispatcher, StateGetter and
     * ActionRunnable arguments are stored only as plain Function0 or Function1, so nothing beyond
     * invoke is used on them later.
     */
    public SettingsScreen(ProviderAuthViewModel2 a_settingsModel, RepoUrlProvider a_enabledProvider, StateUpdateAction a_secondaryEnabledProvider, LambdaDispatcher a_onRefresh, StateGetter a_stateProvider, SettingsStore a_settingsStore, String a_label, ActionRunnable a_valueProvider, Function0 a_callbackProvider, NavHostController a_navigator, StateUpdateAction a_statusProvider, Context a_context) {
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

    /**
     * Called by Compose for every composition and recomposition of the destination. It must start
     * and end the same replace groups in the same order each time, because the Composer finds
     * remembered values by their position and group key.
     */
    @Override
    public final Unit invoke(AnimatedContentScope this$composable, NavBackStackEntry localNavBackStackEntry, Composer composerLocal, Integer currentCompositeKeyHash) {
        AnimatedContentScope composable = (AnimatedContentScope) this$composable;
        NavBackStackEntry backStackEntry = (NavBackStackEntry) localNavBackStackEntry;
        Composer composer = (Composer) composerLocal;
        ComposeGroups.checkArgs((Number) currentCompositeKeyHash, composable, "$this$composable", backStackEntry, "it");
        // With EmptyCoroutineContext the collection runs in the composition's own effect scope.
        // Because getValue() is read later, each new model state recomposes this content.
        State uiState = SnapshotStateKt.collectAsState(settingsModel.getState(), EmptyCoroutineContext.INSTANCE, composer, 0, 0);
        composer.startReplaceGroup(1552915346);
        // rememberedValue returns the Empty sentinel only when this slot has no stored value yet.
        // The flag is therefore created on the first composition and reused afterwards, and it
        // starts again at false once the destination leaves composition.
        Object obj = composer.rememberedValue();
        Object empty = Composer.Companion.getEmpty();
        if (obj == empty) {
            obj = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            composer.updateRememberedValue(obj);
        }
        // The cast holds because only the mutableStateOf result is ever stored in this slot.
        MutableState dialogVisible = (MutableState) obj;
        composer.endReplaceGroup();
        // Both flags are read from their providers before any group is started, each call
        // happening once per composition.
        boolean enabled = (Boolean) enabledProvider.invoke();
        boolean secondaryEnabled = (Boolean) secondaryEnabledProvider.invoke();
        // Each setting is read just before its callback is built. The value is a copy for this
        // composition and is refreshed only when the content recomposes.
        boolean analyticsEnabled = ((AgentSettings) stateProvider.invoke()).getAnalyticsEnabled();
        composer.startReplaceGroup(1552925843);
        boolean changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        // changedInstance compares settingsStore with the instance stored last time. The
        // dispatcher is rebuilt only on first composition or when a different store arrives, so
        // SettingsContent receives the same Function1 object across ordinary recompositions.
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setAnalyticsEnabled", "setAnalyticsEnabled(Z)V", 0, 22);
            composer.updateRememberedValue(obj);
        }
        composer.endReplaceGroup();
        Function1 onAnalyticsChanged = (Function1) obj;
        boolean localRuntimeIdleStopEnabled = ((AgentSettings) stateProvider.invoke()).getLocalRuntimeIdleStopEnabled();
        composer.startReplaceGroup(1552931134);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setLocalRuntimeIdleStopEnabled", "setLocalRuntimeIdleStopEnabled(Z)V", 0, 23);
            composer.updateRememberedValue(obj);
        }
        composer.endReplaceGroup();
        Function1 onLocalRuntimeIdleStopChanged = (Function1) obj;
        // Each navigation callback after the first is built after a ComposeGroups.nextGroupChanged
        // call with its own integer key and the navigator. A single endReplaceGroup after
        // onSystemPrompts closes the run.
        composer.startReplaceGroup(1552938272);
        changed = composer.changedInstance(navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            // NavigateRouteAction codes do not follow the variable order:
            // onAgentProfileOpencodeMcp gets 19 and onAgentProfileCodexMcp gets 17, while
            // onSystemPrompt takes 11 further down. Go by the code, not the name, when moving one.
            obj = new NavigateRouteAction(navigator, 9);
            composer.updateRememberedValue(obj);
        }
        Function0 onProviders = (Function0) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552941060, navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 10);
            composer.updateRememberedValue(obj);
        }
        Function0 onModelVisibility = (Function0) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552943873, navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 12);
            composer.updateRememberedValue(obj);
        }
        Function0 onMcps = (Function0) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552946625, navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 13);
            composer.updateRememberedValue(obj);
        }
        Function0 onAgentProfileOpencode = (Function0) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552949322, navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 14);
            composer.updateRememberedValue(obj);
        }
        Function0 onAgentProfileClaude = (Function0) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552952287, navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 15);
            composer.updateRememberedValue(obj);
        }
        Function0 onSystemPrompts = (Function0) obj;
        composer.endReplaceGroup();
        boolean guestBrowserAgentControlEnabled = ((AgentSettings) stateProvider.invoke()).getGuestBrowserAgentControlEnabled();
        composer.startReplaceGroup(1552958338);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            // As with the other dispatchers, only the method name, descriptor and final code
            // differ; the codes used across this screen run from 22 to 28 with none repeated.
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setGuestBrowserAgentControlEnabled", "setGuestBrowserAgentControlEnabled(Z)V", 0, 28);
            composer.updateRememberedValue(obj);
        }
        composer.endReplaceGroup();
        Function1 onGuestBrowserAgentControlChanged = (Function1) obj;
        composer.startReplaceGroup(1552961187);
        changed = composer.changedInstance(navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 16);
            composer.updateRememberedValue(obj);
        }
        Function0 onAgentProfileClaudeMcp = (Function0) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552963868, navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 18);
            composer.updateRememberedValue(obj);
        }
        Function0 onAgentProfileCodex = (Function0) obj;
        // Keyed on nothing, because dialogVisible is itself remembered without a key; the
        // StateUpdateAction is built once, and only the Empty sentinel check can rebuild it.
        obj = ComposeGroups.nextGroupRemembered(1552967851, composer, false);
        if (obj == empty) {
            // One of the two callbacks given dialogVisible; the other is the dialog's onDismiss,
            // built with code 12.
            obj = new StateUpdateAction(dialogVisible, 13);
            composer.updateRememberedValue(obj);
        }
        Function0 onLocalRuntime = (Function0) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552969566, navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 19);
            composer.updateRememberedValue(obj);
        }
        Function0 onAgentProfileOpencodeMcp = (Function0) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552972102, navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 17);
            composer.updateRememberedValue(obj);
        }
        Function0 onAgentProfileCodexMcp = (Function0) obj;
        changed = ComposeGroups.nextGroupChanged(composer, false, 1552974720, navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 20);
            composer.updateRememberedValue(obj);
        }
        Function0 onAgentProfileAntigravityMcp = (Function0) obj;
        composer.endReplaceGroup();
        String agentId = ((AgentSettings) stateProvider.invoke()).getAgentId();
        composer.startReplaceGroup(1552978735);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            // These lambdas capture settingsStore, so each is rebuilt whenever changedInstance
            // reports a new store; a kept lambda would otherwise go on writing to the replaced
            // one.
            obj = (Function1<String, Unit>) v -> { settingsStore.setSelectedAgent(v); return Unit.INSTANCE; };
            composer.updateRememberedValue(obj);
        }
        Function1 onAgentIdChanged = (Function1) obj;
        composer.endReplaceGroup();
        // Language is the only setting whose callback also receives the Context.
        String language = ((AgentSettings) stateProvider.invoke()).getLanguage();
        composer.startReplaceGroup(1552982623);
        // The non-short-circuit | makes both changedInstance calls run on every composition. With
        // || the context check would be skipped whenever the store changed, and the slots the
        // Composer reads would no longer line up between compositions.
        changed = composer.changedInstance(settingsStore) | composer.changedInstance(context);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            // Rebuilt when either the store or the Context is replaced, as both are handed to it.
            obj = new LambdaDispatcher(settingsStore, 18, context);
            composer.updateRememberedValue(obj);
        }
        Function1 onLanguageChanged = (Function1) obj;
        composer.endReplaceGroup();
        // Font size and weight are ints from AgentSettings; the lambdas take boxed Integer values
        // and hand them to the setters.
        int codeFontSize = ((AgentSettings) stateProvider.invoke()).getCodeFontSize();
        composer.startReplaceGroup(1552989844);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = (Function1<Integer, Unit>) v -> { settingsStore.setCodeFontSize(v); return Unit.INSTANCE; };
            composer.updateRememberedValue(obj);
        }
        Function1 onCodeFontSizeChanged = (Function1) obj;
        composer.endReplaceGroup();
        int codeFontWeight = ((AgentSettings) stateProvider.invoke()).getCodeFontWeight();
        composer.startReplaceGroup(1552993942);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = (Function1<Integer, Unit>) v -> { settingsStore.setCodeFontWeight(v); return Unit.INSTANCE; };
            composer.updateRememberedValue(obj);
        }
        Function1 onCodeFontWeightChanged = (Function1) obj;
        composer.endReplaceGroup();
        String theme = ((AgentSettings) stateProvider.invoke()).getTheme();
        composer.startReplaceGroup(1552998005);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = (Function1<String, Unit>) v -> { settingsStore.setTheme(v); return Unit.INSTANCE; };
            composer.updateRememberedValue(obj);
        }
        Function1 onThemeChanged = (Function1) obj;
        composer.endReplaceGroup();
        String syntaxTheme = ((AgentSettings) stateProvider.invoke()).getSyntaxTheme();
        composer.startReplaceGroup(1553002813);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = (Function1<String, Unit>) v -> { settingsStore.setSyntaxTheme(v); return Unit.INSTANCE; };
            composer.updateRememberedValue(obj);
        }
        Function1 onSyntaxThemeChanged = (Function1) obj;
        composer.endReplaceGroup();
        // enterToSend and sendBehavior are read and passed separately; this class does not derive
        // one from the other.
        boolean enterToSend = ((AgentSettings) stateProvider.invoke()).getEnterToSend();
        composer.startReplaceGroup(1553007869);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = (Function1<Boolean, Unit>) v -> { settingsStore.setEnterToSend(v); return Unit.INSTANCE; };
            composer.updateRememberedValue(obj);
        }
        Function1 onEnterToSendChanged = (Function1) obj;
        composer.endReplaceGroup();
        String sendBehavior = ((AgentSettings) stateProvider.invoke()).getSendBehavior();
        composer.startReplaceGroup(1553012246);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = (Function1<String, Unit>) v -> { settingsStore.setSendBehavior(v); return Unit.INSTANCE; };
            composer.updateRememberedValue(obj);
        }
        Function1 onSendBehaviorChanged = (Function1) obj;
        composer.endReplaceGroup();
        boolean continuousConversation = ((AgentSettings) stateProvider.invoke()).getContinuousConversation();
        composer.startReplaceGroup(1553016309);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = (Function1<Boolean, Unit>) v -> { settingsStore.setContinuousConversation(v); return Unit.INSTANCE; };
            composer.updateRememberedValue(obj);
        }
        Function1 onContinuousConversationChanged = (Function1) obj;
        // onSystemPrompt is remembered in the group opened for the continuous-conversation
        // callback, which closes right after it.
        changed = ComposeGroups.nextGroupChanged(composer, false, 1553018797, navigator);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new NavigateRouteAction(navigator, 11);
            composer.updateRememberedValue(obj);
        }
        Function0 onSystemPrompt = (Function0) obj;
        composer.endReplaceGroup();
        // Each of the four auto-archive values gets its own dispatcher with a distinct final code,
        // 24 to 27. The two enable flags and the two counts are passed as separate value and
        // callback pairs.
        boolean autoArchiveStaleEnabled = ((AgentSettings) stateProvider.invoke()).getAutoArchiveStaleEnabled();
        composer.startReplaceGroup(1553024730);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setAutoArchiveStaleEnabled", "setAutoArchiveStaleEnabled(Z)V", 0, 24);
            composer.updateRememberedValue(obj);
        }
        composer.endReplaceGroup();
        Function1 onAutoArchiveStaleChanged = (Function1) obj;
        // Counts are passed on as read; no range check happens in this class.
        int autoArchiveStaleDays = ((AgentSettings) stateProvider.invoke()).getAutoArchiveStaleDays();
        composer.startReplaceGroup(1553029783);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setAutoArchiveStaleDays", "setAutoArchiveStaleDays(I)V", 0, 25);
            composer.updateRememberedValue(obj);
        }
        composer.endReplaceGroup();
        Function1 onAutoArchiveStaleDaysChanged = (Function1) obj;
        boolean autoArchiveMaxSessionsEnabled = ((AgentSettings) stateProvider.invoke()).getAutoArchiveMaxSessionsEnabled();
        composer.startReplaceGroup(1553035616);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setAutoArchiveMaxSessionsEnabled", "setAutoArchiveMaxSessionsEnabled(Z)V", 0, 26);
            composer.updateRememberedValue(obj);
        }
        composer.endReplaceGroup();
        Function1 onAutoArchiveMaxSessionsEnabledChanged = (Function1) obj;
        int autoArchiveMaxSessions = ((AgentSettings) stateProvider.invoke()).getAutoArchiveMaxSessions();
        composer.startReplaceGroup(1553041049);
        changed = composer.changedInstance(settingsStore);
        obj = composer.rememberedValue();
        if (changed || obj == empty) {
            obj = new ChatActionDispatcher(1, settingsStore, SettingsStore.class, "setAutoArchiveMaxSessions", "setAutoArchiveMaxSessions(I)V", 0, 27);
            composer.updateRememberedValue(obj);
        }
        composer.endReplaceGroup();
        Function1 onAutoArchiveMaxSessionsChanged = (Function1) obj;
        // The only value taken from the model state instead of stateProvider; this read is what
        // ties recomposition to settingsModel updates.
        boolean wakeWordEnabled = ((SettingsUiState) uiState.getValue()).getWakeWordEnabled();
        // Arguments are positional and many share a type, so swapping two booleans or two
        // Function1 callbacks still compiles. Keep the order matched to SettingsContent's
        // parameters, where a literal false sits between onThemeChanged and syntaxTheme.
        AppScreensKt.SettingsContent(enabled, secondaryEnabled, onRefresh, analyticsEnabled, onAnalyticsChanged, localRuntimeIdleStopEnabled, onLocalRuntimeIdleStopChanged, label, valueProvider, callbackProvider, onProviders, onModelVisibility, onMcps, onAgentProfileOpencode, onAgentProfileClaude, onSystemPrompts, guestBrowserAgentControlEnabled, onGuestBrowserAgentControlChanged, onAgentProfileClaudeMcp, onAgentProfileCodex, statusProvider, onLocalRuntime, onAgentProfileOpencodeMcp, onAgentProfileCodexMcp, onAgentProfileAntigravityMcp, agentId, onAgentIdChanged, language, onLanguageChanged, codeFontSize, onCodeFontSizeChanged, codeFontWeight, onCodeFontWeightChanged, theme, onThemeChanged, false, syntaxTheme, onSyntaxThemeChanged, enterToSend, onEnterToSendChanged, sendBehavior, onSendBehaviorChanged, continuousConversation, onContinuousConversationChanged, onSystemPrompt, autoArchiveStaleEnabled, onAutoArchiveStaleChanged, autoArchiveStaleDays, onAutoArchiveStaleDaysChanged, autoArchiveMaxSessionsEnabled, onAutoArchiveMaxSessionsEnabledChanged, autoArchiveMaxSessions, onAutoArchiveMaxSessionsChanged, wakeWordEnabled, composer, 0, 0, 48, 0, 0, 0, 0, 16);
        // The replace group is entered only while dialogVisible holds true. The remembered
        // onDismiss is therefore dropped whenever the dialog is hidden and created again the next
        // time it is shown.
        if ((Boolean) dialogVisible.getValue()) {
            composer.startReplaceGroup(1553049100);
            obj = composer.rememberedValue();
            if (obj == empty) {
                obj = new StateUpdateAction(dialogVisible, 12);
                composer.updateRememberedValue(obj);
            }
            Function0 onDismiss = (Function0) obj;
            composer.endReplaceGroup();
            // Emitted after SettingsContent in the same composition, with the label given to the
            // screen.
            Comparisons.showDialog(label, onDismiss, composer, 48);
        }
        // Unit.INSTANCE is required by the Function4 signature; the screen's output is what was
        // emitted into the composer.
        return Unit.INSTANCE;
    }
}
