/*
 * Builds every argument of ChatScreenKt.ChatScreen from the state holders and view models passed
 * into the constructor, then renders that screen on each invoke. invoke reads the current
 * SessionClient from sessionState many times over, and from it decides which provider features are
 * on: models, tools, images and commands. It also decides which agent-specific data is shown,
 * namely the Claude Code rate limit, commands and model name, and the Antigravity status. Each
 * effect and callback follows one pattern: read the object back from composer.O(), build a new one
 * when a change check fires or the object equals empty, then pass it to composer.j0. Effects and
 * callbacks share the same holders: pendingRequest, pendingLoad, loadFlag, panelState and a
 * per-session flag.
 */
package app.navigation;

import O.X1_2;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.lifecycle.LifecycleOwner;

import app.agent.AgentManager;
import app.agent.AgentUiState;
import app.agent.status.AgentId;
import app.agent.status.AgentSession;
import app.agent.status.ProviderCapabilities;
import app.agent.status.ProviderScope;
import app.agent.status.SessionClient;
import app.agent.status.SessionStatus;
import app.chat.ChatUiState;
import app.chat.ChatViewModel;
import app.chat.ChatViewModelCallback;
import app.chat.LauncherAction;
import app.chat.ScopedAction;
import app.chat.ScreenAction;
import app.chat.SessionToolsActions;
import app.chat.SessionToolsUiState;
import app.chat.StateUpdateCallback;
import app.chat.screen.ChatScreenKt;
import app.chat.screen.ContextAction;
import app.chat.screen.IndexAction;
import app.chat.screen.PanelState;
import app.commands.ChatBiCallback;
import app.common.ApplicationAction;
import app.common.NavigationCallback;
import app.opencode.util.CodecHelpers;
import app.platform.ContextCallback;
import app.prefs.PreferencesState;
import app.runtime.AntigravityControllerState;
import app.runtime.AntigravityStatus;
import app.runtime.ClaudeCodeUiState;
import app.runtime.ModelOverride;
import app.agent.status.SubscriptionRateLimit;
import app.services.ServiceRegistry;
import app.session.SessionCallback;
import app.settings3.SettingsUiState;
import app.settings.SettingsViewModel;
import app.ui.ChatViewModelAction;
import app.ui.SettingsViewModelAction;

import com.dalvaro.andcode.AndCodeApplication;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Content of the chat route: wires the remembered effects and callbacks and renders the chat screen.
 */
public final class ProviderScreenRoute implements D3.g_2 {
    /**
     * Holds the current SessionClient, or null when there is none; every capability check, agent
     * check and session id in invoke comes from reading this holder.
     */
    public final R.T0_2 sessionState;
    /**
     * Target of most chat callbacks; each callback built from it is rebuilt whenever the change
     * check on this instance fires.
     */
    public final ChatViewModel chatViewModel;
    /**
     * Shown as the title when ChatUiState.title is null.
     */
    public final String fallbackTitle;
    /**
     * Shown as the subtitle when ChatUiState.subtitle is null.
     */
    public final String fallbackSubtitle;
    /**
     * Target of the settings callbacks (SettingsViewModelAction 7 and 8, ViewModelCallback 4 and
     * 13).
     */
    public final SettingsViewModel settingsViewModel;
    /**
     * Supplies the ServiceRegistry through getServices(), read twice in invoke, and is captured by
     * the session, application, host, pending-session and ApplicationAction callbacks.
     */
    public final AndCodeApplication application;
    /**
     * Holds the ChatUiState; a non-empty pendingRequests list is what starts the lifecycle effect,
     * and title, subtitle, modelLabel, draftText and directory are all read from it.
     */
    public final R.T0_2 uiState;
    /**
     * Holds the AgentUiState whose claudeCode part feeds the rate limit, commands and model name,
     * but only while the current session's agent is AgentId.CLAUDE_CODE.
     */
    public final R.T0_2 agentState;
    /**
     * Navigator captured by the ScreenAction, NavigatorPanelAction, NavigatorStateAction,
     * NavigatorAction and NavigationCallback callbacks; each of them is rebuilt when this instance
     * changes.
     */
    public final E1.J_2 navController;
    /**
     * Passed into the SessionCallback (mode 6) that ChatScreen receives as its session callback.
     */
    public final D3.c_2 onSessionSelected;
    /**
     * Wrapped in a LauncherAction (mode 4) that ChatScreen receives as its launch callback.
     */
    public final d.h_2 launcher;
    /**
     * Captured with the ChatUiState holder in an AgentStateCallback.
     */
    public final AgentManager agentManager;
    public final D3.a_2 onClose;
    /**
     * Combined with application, coroutineScope and hostState in the four-argument ScreenAction; a
     * change in any one of the four rebuilds that action.
     */
    public final D0.h1_2 hostService;
    /**
     * Scope used only for the host ScreenAction; ContextAction and ScopedAction use launchScope
     * instead.
     */
    public final O3.B_2 coroutineScope;
    public final X1_2 hostState;
    /**
     * Passed straight through to ChatScreen without being read here.
     */
    public final List attachments;
    /**
     * Holds the pending session that the SessionCallback (mode 7) works on together with the chat
     * view model and pendingRequest.
     */
    public final R.T0_2 pendingSession;
    public final Context context;
    /**
     * Passed straight through to ChatScreen.
     */
    public final File workspaceDir;
    /**
     * Scope captured by ContextAction (mode 20) and ScopedAction (mode 22).
     */
    public final O3.B_2 launchScope;
    /**
     * Holds a q3.i_2 request; it is read as an effect input and shared with SessionSyncEffect,
     * both ChatStateAction modes and the pending-session callback.
     */
    public final R.X_2 pendingRequest;
    /**
     * Holds the q3.i_2 request that SessionLoadEffect receives alongside loadFlag and the session
     * holder.
     */
    public final R.X_2 pendingLoad;
    /**
     * Boolean holder passed as an input to the load effect and flipped by the StateToggleAction
     * (mode 4) that ChatScreen gets as its load toggle.
     */
    public final R.X_2 loadFlag;
    /**
     * Holds the SettingsUiState: agents, models, enabled flag, default model label, tool sets and
     * showDetails.
     */
    public final R.T0_2 settingsState;
    /**
     * Holds the session list shown by ChatScreen.
     */
    public final R.T0_2 sessionList;
    /**
     * Holds the AntigravityControllerState; its status reaches the screen only for
     * AgentId.ANTIGRAVITY sessions.
     */
    public final R.T0_2 antigravityState;
    /**
     * Holds the status string passed to ChatScreen.
     */
    public final R.T0_2 statusText;
    /**
     * Holds the PreferencesState that supplies autoScroll, showTimestamps and compactMode.
     */
    public final R.T0_2 preferencesState;
    /**
     * Holds the PanelState that the panel callbacks update, reset, toggle and navigate with.
     */
    public final R.X_2 panelState;
    /**
     * Holds the panel item list; it is read twice, once for ChatScreen directly and once for
     * SessionToolsUiState.
     */
    public final R.X_2 panelItems;
    /**
     * Holds a Boolean that is unboxed in invoke, so it must never hold null.
     */
    public final R.T0_2 panelLoading;
    /**
     * Captured with panelState by both StateUpdateCallback instances (modes 2 and 3).
     */
    public final R.X_2 panelOpen;
    /**
     * Captured by the ScreenAction (mode 6) together with the ChatUiState and AgentUiState
     * holders.
     */
    public final R.X_2 navigationPending;
    /**
     * Captured by the IndexAction (mode 9), which is built only once.
     */
    public final R.c0_2 selectedIndex;

    /**
     * Stores every reference as given. The holders arrive typed R.X_2 but are kept in R.T0_2
     * fields, and invoke casts them back to R.X_2 wherever an effect or callback needs to write to
     * them.
     */
    public ProviderScreenRoute(R.X_2 sessionState, ChatViewModel chatViewModel, String fallbackTitle, String fallbackSubtitle,
            SettingsViewModel settingsViewModel, AndCodeApplication application, R.X_2 uiState, R.X_2 agentState,
            E1.J_2 navController, D3.c_2 onSessionSelected, d.h_2 launcher, AgentManager agentManager, D3.a_2 onClose,
            D0.h1_2 hostService, O3.B_2 coroutineScope, X1_2 hostState, List attachments, R.X_2 pendingSession,
            Context context, File workspaceDir, O3.B_2 launchScope, R.X_2 pendingRequest, R.X_2 pendingLoad,
            R.X_2 loadFlag, R.X_2 settingsState, R.X_2 sessionList, R.X_2 antigravityState, R.X_2 statusText,
            R.X_2 preferencesState, R.X_2 panelState, R.X_2 panelItems, R.X_2 panelLoading, R.X_2 panelOpen,
            R.X_2 navigationPending, R.c0_2 selectedIndex) {
        this.sessionState = sessionState;
        this.chatViewModel = chatViewModel;
        this.fallbackTitle = fallbackTitle;
        this.fallbackSubtitle = fallbackSubtitle;
        this.settingsViewModel = settingsViewModel;
        this.application = application;
        this.uiState = uiState;
        this.agentState = agentState;
        this.navController = navController;
        this.onSessionSelected = onSessionSelected;
        this.launcher = launcher;
        this.agentManager = agentManager;
        this.onClose = onClose;
        this.hostService = hostService;
        this.coroutineScope = coroutineScope;
        this.hostState = hostState;
        this.attachments = attachments;
        this.pendingSession = pendingSession;
        this.context = context;
        this.workspaceDir = workspaceDir;
        this.launchScope = launchScope;
        this.pendingRequest = pendingRequest;
        this.pendingLoad = pendingLoad;
        this.loadFlag = loadFlag;
        this.settingsState = settingsState;
        this.sessionList = sessionList;
        this.antigravityState = antigravityState;
        this.statusText = statusText;
        this.preferencesState = preferencesState;
        this.panelState = panelState;
        this.panelItems = panelItems;
        this.panelLoading = panelLoading;
        this.panelOpen = panelOpen;
        this.navigationPending = navigationPending;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Writes a boolean into an R.X_2 holder; the value is autoboxed to Boolean before setValue
     * receives it.
     */
    public static final void setBooleanState(R.X_2 state, boolean value) {
        state.setValue(value);
    }

    /**
     * Runs on every invocation with four untyped arguments. It rebuilds or reuses each effect and
     * callback, derives the display values from the current holder contents, and ends with one
     * ChatScreen call.
     */
    @Override
    public final Object invoke(Object scopeArg, Object entryArg, Object composerArg, Object changedArg) {
        r.h_2 scope = (r.h_2) scopeArg;
        E1.l_2 entry = (E1.l_2) entryArg;
        R.q_2 composer = (R.q_2) composerArg;
        // Checks the argument count and types under the names "$this$composable" and "it" before
        // any holder is read; the first three arguments are cast just above.
        CodecHelpers.checkTypedArgs((Number) changedArg, scope, "$this$composable", entry, "it");
        H.v_2 content = RouteComposables.content;
        R.X_2 requestState = pendingRequest;
        // Snapshot of the pending request, taken before the sync effect so it is passed along with
        // the session id read next.
        q3.i_2 request = (q3.i_2) requestState.getValue();
        R.T0_2 session = sessionState;
        AgentSession requestSession = (SessionClient) session.getValue();
        // A null session yields a null id, so the effect inputs below stay defined when no session
        // is selected.
        String requestSessionId = requestSession != null ? requestSession.getId() : null;
        composer.Z(-2031587484);
        boolean sessionChanged = composer.g(session);
        ChatViewModel chat = this.chatViewModel;
        // The two checks are combined with | rather than ||, so both are always evaluated even
        // when the first already fires.
        boolean syncInvalid = sessionChanged | composer.i(chat);
        Object syncEffectObject = composer.O();
        R.S_2 empty = R.m_2.a;
        // Builds a new SessionSyncEffect when the session holder or chat view model changed, or
        // when the object read back equals empty; otherwise the stored instance is reused.
        if (syncInvalid || syncEffectObject == empty) {
            R.X_2 mutableSession = (R.X_2) session;
            syncEffectObject = new SessionSyncEffect(chat, requestState, mutableSession, null);
            composer.j0(syncEffectObject);
        }
        D3.e_2 syncEffect = (D3.e_2) syncEffectObject;
        composer.q(false);
        // The request and session id read above are handed in with the effect, so a change in
        // either reaches this call on the next invoke.
        R.d_2.g(request, requestSessionId, syncEffect, composer);
        // Same pattern as the sync effect, but the load effect also receives the current loadFlag
        // value as a third input.
        q3.i_2 loadRequest = (q3.i_2) pendingLoad.getValue();
        AgentSession loadSession = (SessionClient) session.getValue();
        String loadSessionId = loadSession != null ? loadSession.getId() : null;
        R.X_2 loadFlagState = loadFlag;
        Boolean loadFlagValue = (Boolean) loadFlagState.getValue();
        composer.Z(-2031573177);
        boolean loadInvalid = composer.g(session) | composer.i(chat);
        Object loadEffectObject = composer.O();
        if (loadInvalid || loadEffectObject == empty) {
            R.X_2 mutableSession = (R.X_2) session;
            ChatViewModel viewModel = this.chatViewModel;
            R.X_2 loadState = pendingLoad;
            R.X_2 flagState = loadFlag;
            // SessionLoadEffect gets write access to pendingLoad, loadFlag and the session holder.
            loadEffectObject = new SessionLoadEffect(viewModel, loadState, flagState, mutableSession, null);
            composer.j0(loadEffectObject);
        }
        D3.e_2 loadEffect = (D3.e_2) loadEffectObject;
        composer.q(false);
        R.d_2.h(loadRequest, loadSessionId, loadFlagValue, loadEffect, composer);
        composer.Z(-2031538370);
        R.T0_2 chatUiState = this.uiState;
        // The lifecycle effect is set up only while ChatUiState.pendingRequests is non-empty; with
        // an empty list this block is skipped entirely.
        if (!((ChatUiState) chatUiState.getValue()).pendingRequests.isEmpty()) {
            // Reads the LifecycleOwner from Compose's LocalLifecycleOwner; the effect is rebuilt
            // if the owner or the chat view model changes.
            LifecycleOwner lifecycleOwner = (LifecycleOwner) composer.l(AndroidCompositionLocals_androidKt.getLocalLifecycleOwner());
            composer.Z(-2031532603);
            boolean lifecycleInvalid = composer.i(lifecycleOwner) | composer.i(chat);
            Object lifecycleEffectObject = composer.O();
            if (lifecycleInvalid || lifecycleEffectObject == empty) {
                lifecycleEffectObject = new LifecycleEffect(lifecycleOwner, chat, null);
                composer.j0(lifecycleEffectObject);
            }
            D3.e_2 lifecycleEffect = (D3.e_2) lifecycleEffectObject;
            composer.q(false);
            R.d_2.f(lifecycleEffect, composer, lifecycleOwner);
        }
        // Sits outside the if, so it runs whether or not the lifecycle branch was taken, pairing
        // with the Z call made before the branch.
        composer.q(false);
        AgentSession flowSession = (SessionClient) session.getValue();
        String flowSessionId = flowSession != null ? flowSession.getId() : null;
        composer.Z(-2031515000);
        // Keyed only on the session id, not on the holder. Going from id "a" to "b" picks a new
        // flow, while null to null keeps the stored one.
        boolean flowInvalid = composer.g(flowSessionId);
        Object statusFlowObject = composer.O();
        if (flowInvalid || statusFlowObject == empty) {
            SessionClient client = (SessionClient) session.getValue();
            R3.I_2 statusFlow;
            // Uses the session's own status flow when there is a client and it returns one.
            if (client != null && (statusFlow = client.getStatusFlow()) != null) {
                statusFlowObject = statusFlow;
            } else {
                // Otherwise, with no client or a null status flow, R3.l_2.b(null) is stored in its
                // place.
                statusFlowObject = R3.l_2.b(null);
            }
            composer.j0(statusFlowObject);
        }
        R3.Y_2 statusSource = (R3.Y_2) statusFlowObject;
        composer.q(false);
        // statusState is read further down to get the SessionStatus handed to ChatScreen.
        R.T0_2 statusState = R.d_2.z(statusSource, composer);
        AgentSession flagSession = (SessionClient) session.getValue();
        String flagSessionId = flagSession != null ? flagSession.getId() : null;
        composer.Z(-2031503516);
        // The flag holder is keyed on the session id, so each new id gets a fresh holder.
        boolean flagInvalid = composer.g(flagSessionId);
        Object sessionFlagObject = composer.O();
        if (flagInvalid || sessionFlagObject == empty) {
            // Each fresh holder starts at Boolean.FALSE, which is why the unboxing of sessionFlag
            // further down cannot hit null.
            sessionFlagObject = R.d_2.S(Boolean.FALSE, R.S_2.m);
            composer.j0(sessionFlagObject);
        }
        R.X_2 sessionFlag = (R.X_2) sessionFlagObject;
        composer.q(false);
        AgentSession resetSession = (SessionClient) session.getValue();
        String resetSessionId = resetSession != null ? resetSession.getId() : null;
        composer.Z(-2031499187);
        // The reset effect is rebuilt when the session holder or the per-session flag holder
        // changes.
        boolean resetInvalid = composer.g(session) | composer.g(sessionFlag);
        Object resetEffectObject = composer.O();
        if (resetInvalid || resetEffectObject == empty) {
            R.X_2 mutableSession = (R.X_2) session;
            resetEffectObject = new SessionResetEffect(mutableSession, sessionFlag, null);
            composer.j0(resetEffectObject);
        }
        D3.e_2 resetEffect = (D3.e_2) resetEffectObject;
        composer.q(false);
        // The session id is passed with the reset effect, so switching sessions hands it a new id.
        R.d_2.f(resetEffect, composer, resetSessionId);
        ChatUiState chatState = (ChatUiState) chatUiState.getValue();
        R.T0_2 settings = (R.X_2) settingsState;
        List agents = ((SettingsUiState) settings.getValue()).agents;
        List models = ((SettingsUiState) settings.getValue()).models;
        boolean enabled = ((SettingsUiState) settings.getValue()).enabled;
        String title = ((ChatUiState) chatUiState.getValue()).title;
        // For example, a null ChatUiState.title shows fallbackTitle, while any non-null title,
        // even an empty one, is kept.
        if (title == null) {
            title = fallbackTitle;
        }
        String stateSubtitle = ((ChatUiState) chatUiState.getValue()).subtitle;
        // The subtitle follows the same rule, falling back to fallbackSubtitle only on null.
        String subtitle = stateSubtitle == null ? this.fallbackSubtitle : stateSubtitle;
        String stateModelLabel = ((ChatUiState) chatUiState.getValue()).modelLabel;
        // A null per-chat modelLabel falls back to SettingsUiState.defaultModelLabel.
        String modelLabel = stateModelLabel == null ? ((SettingsUiState) settings.getValue()).defaultModelLabel : stateModelLabel;
        List sessions = (List) ((R.X_2) sessionList).getValue();
        AgentSession currentSession = (SessionClient) session.getValue();
        String currentSessionId;
        // currentSessionId stays null when no session is selected, so ChatScreen sees no current
        // entry.
        if (currentSession != null) {
            currentSessionId = currentSession.getId();
        } else {
            currentSessionId = null;
        }
        R.T0_2 agentHolder;
        // agentStateKey is the same holder as agentHolder; it serves as a change key for the
        // ScreenAction further down.
        R.T0_2 agentStateKey = agentHolder = this.agentState;
        R.T0_2 mutableAgentState = (R.X_2) agentHolder;
        ClaudeCodeUiState rateLimitSource = ((AgentUiState) mutableAgentState.getValue()).claudeCode;
        SessionClient rateLimitClient = (SessionClient) session.getValue();
        AgentId rateLimitAgent;
        if (rateLimitClient != null) {
            rateLimitAgent = rateLimitClient.getAgentId();
        } else {
            rateLimitAgent = null;
        }
        AgentId claudeCode = AgentId.CLAUDE_CODE;
        // Rate-limit data is dropped unless the session's agent is CLAUDE_CODE. A null session
        // gives a null agent, so the result is null as well.
        if (rateLimitAgent != claudeCode) {
            rateLimitSource = null;
        }
        // For example, an ANTIGRAVITY session gets a null rateLimit even when claudeCode carries
        // one.
        SubscriptionRateLimit rateLimit = rateLimitSource != null ? rateLimitSource.rateLimit : null;
        SessionClient modelsClient = (SessionClient) session.getValue();
        ProviderCapabilities modelsCapabilities;
        boolean modelsUnsupported;
        // Models count as unsupported only when capabilities exist and supportsModels is false. A
        // null client or null capabilities leaves models supported, the reverse of the images and
        // commands checks further down.
        if (modelsClient != null && (modelsCapabilities = modelsClient.getCapabilities()) != null && !modelsCapabilities.supportsModels) {
            modelsUnsupported = true;
        } else {
            modelsUnsupported = false;
        }
        boolean modelsSupported = !modelsUnsupported;
        ClaudeCodeUiState commandSource = ((AgentUiState) mutableAgentState.getValue()).claudeCode;
        SessionClient commandClient = (SessionClient) session.getValue();
        AgentId commandAgent;
        if (commandClient != null) {
            commandAgent = commandClient.getAgentId();
        } else {
            commandAgent = null;
        }
        // Commands are taken from claudeCode only for CLAUDE_CODE sessions.
        if (commandAgent != claudeCode) {
            commandSource = null;
        }
        List sourceCommands;
        if (commandSource != null) {
            sourceCommands = commandSource.commands;
        } else {
            sourceCommands = null;
        }
        // A null command list is replaced by r3.u_2.h, so ChatScreen never receives null for
        // commands.
        List commands = sourceCommands == null ? r3.u_2.h : sourceCommands;
        ClaudeCodeUiState modelSource = ((AgentUiState) mutableAgentState.getValue()).claudeCode;
        SessionClient modelClient = (SessionClient) session.getValue();
        AgentId modelAgent;
        if (modelClient != null) {
            modelAgent = modelClient.getAgentId();
        } else {
            modelAgent = null;
        }
        if (modelAgent != claudeCode) {
            modelSource = null;
        }
        String modelName;
        if (modelSource != null) {
            // A ModelOverride name wins; otherwise claudeCode resolves the name from
            // ChatUiState.modelId, and non-Claude sessions get a null modelName.
            ModelOverride modelOverride = ((ChatUiState) chatUiState.getValue()).modelOverride;
            modelName = modelOverride != null ? modelOverride.name : modelSource.resolveModelName(((ChatUiState) chatUiState.getValue()).modelId);
        } else {
            modelName = null;
        }
        composer.Z(-2031362258);
        boolean chatRef16Invalid = composer.i(chat);
        Object chatRef16Object = composer.O();
        // From here on, each view model callback is rebuilt only when its view model or service
        // instance changes, and is otherwise reused.
        if (chatRef16Invalid || chatRef16Object == empty) {
            chatRef16Object = new ViewModelCallback(16, chat);
            composer.j0(chatRef16Object);
        }
        J3.e_2 chatRef16 = (J3.e_2) chatRef16Object;
        composer.q(false);
        AntigravityControllerState antigravity = (AntigravityControllerState) ((R.X_2) antigravityState).getValue();
        SessionClient antigravityClient = (SessionClient) session.getValue();
        AgentId antigravityAgent;
        if (antigravityClient != null) {
            antigravityAgent = antigravityClient.getAgentId();
        } else {
            antigravityAgent = null;
        }
        // Antigravity status reaches the screen only for ANTIGRAVITY sessions; any other agent, or
        // no session at all, yields null.
        if (antigravityAgent != AgentId.ANTIGRAVITY) {
            antigravity = null;
        }
        AntigravityStatus antigravityStatus = antigravity != null ? antigravity.status : null;
        composer.Z(-2031300149);
        SettingsViewModel settingsModel = this.settingsViewModel;
        boolean settingsRef7Invalid = composer.i(settingsModel);
        Object settingsRef7Object = composer.O();
        if (settingsRef7Invalid || settingsRef7Object == empty) {
            settingsRef7Object = new SettingsViewModelAction(7, settingsModel);
            composer.j0(settingsRef7Object);
        }
        J3.e_2 settingsRef7 = (J3.e_2) settingsRef7Object;
        composer.q(false);
        composer.Z(-2031297589);
        boolean settingsRef4Invalid = composer.i(settingsModel);
        Object settingsRef4Object = composer.O();
        if (settingsRef4Invalid || settingsRef4Object == empty) {
            settingsRef4Object = new ViewModelCallback(4, settingsModel);
            composer.j0(settingsRef4Object);
        }
        J3.e_2 settingsRef4 = (J3.e_2) settingsRef4Object;
        composer.q(false);
        AndCodeApplication app = this.application;
        // Services are fetched from the application, and the callback below is rebuilt if a
        // different ServiceRegistry instance is returned.
        ServiceRegistry services = app.getServices();
        composer.Z(-2031294959);
        boolean servicesRef12Invalid = composer.i(services);
        Object servicesRef12Object = composer.O();
        if (servicesRef12Invalid || servicesRef12Object == empty) {
            servicesRef12Object = new ActionCallback(services, 12);
            composer.j0(servicesRef12Object);
        }
        J3.e_2 servicesRef12 = (J3.e_2) servicesRef12Object;
        composer.q(false);
        String draftText = ((ChatUiState) chatUiState.getValue()).draftText;
        composer.Z(-2031289687);
        boolean chatRef5Invalid = composer.i(chat);
        Object chatRef5Object = composer.O();
        if (chatRef5Invalid || chatRef5Object == empty) {
            chatRef5Object = new ViewModelCallback(5, chat);
            composer.j0(chatRef5Object);
        }
        J3.e_2 chatRef5 = (J3.e_2) chatRef5Object;
        composer.q(false);
        composer.Z(-2031287097);
        boolean chatRef6Invalid = composer.i(chat);
        Object chatRef6Object = composer.O();
        if (chatRef6Invalid || chatRef6Object == empty) {
            chatRef6Object = new ViewModelCallback(6, chat);
            composer.j0(chatRef6Object);
        }
        J3.e_2 chatRef6 = (J3.e_2) chatRef6Object;
        composer.q(false);
        composer.Z(-2031281908);
        boolean chatRef7Invalid = composer.i(chat);
        Object chatRef7Object = composer.O();
        if (chatRef7Invalid || chatRef7Object == empty) {
            chatRef7Object = new ViewModelCallback(7, chat);
            composer.j0(chatRef7Object);
        }
        J3.e_2 chatRef7 = (J3.e_2) chatRef7Object;
        composer.q(false);
        // enabledTools and tools are passed to the screen unfiltered; only allowedTools depends on
        // provider support.
        Set enabledTools = ((SettingsUiState) settings.getValue()).enabledTools;
        List tools = ((SettingsUiState) settings.getValue()).tools;
        Set allowedTools = ((SettingsUiState) settings.getValue()).allowedTools;
        SessionClient toolsClient = (SessionClient) session.getValue();
        ProviderCapabilities toolsCapabilities;
        // Drops allowedTools when there is no client, no capabilities, or supportsTools is false.
        if (toolsClient == null || (toolsCapabilities = toolsClient.getCapabilities()) == null || !toolsCapabilities.supportsTools) {
            allowedTools = null;
        }
        // In every such case r3.w_2.h is passed instead of null.
        Set visibleAllowedTools = allowedTools == null ? r3.w_2.h : allowedTools;
        composer.Z(-2031242669);
        boolean settingsRef8Invalid = composer.i(settingsModel);
        Object settingsRef8Object = composer.O();
        if (settingsRef8Invalid || settingsRef8Object == empty) {
            settingsRef8Object = new SettingsViewModelAction(8, settingsModel);
            composer.j0(settingsRef8Object);
        }
        J3.e_2 settingsRef8 = (J3.e_2) settingsRef8Object;
        composer.q(false);
        composer.Z(-2031239568);
        boolean chatLambdaRef3Invalid = composer.i(chat);
        Object chatLambdaRef3Object = composer.O();
        if (chatLambdaRef3Invalid || chatLambdaRef3Object == empty) {
            chatLambdaRef3Object = new ChatViewModelAction(3, chat);
            composer.j0(chatLambdaRef3Object);
        }
        J3.e_2 chatLambdaRef3 = (J3.e_2) chatLambdaRef3Object;
        composer.q(false);
        composer.Z(-2031236758);
        boolean chatRef8Invalid = composer.i(chat);
        Object chatRef8Object = composer.O();
        if (chatRef8Invalid || chatRef8Object == empty) {
            chatRef8Object = new ViewModelCallback(8, chat);
            composer.j0(chatRef8Object);
        }
        J3.e_2 chatRef8 = (J3.e_2) chatRef8Object;
        composer.q(false);
        composer.Z(-2031234134);
        boolean chatRef9Invalid = composer.i(chat);
        Object chatRef9Object = composer.O();
        if (chatRef9Invalid || chatRef9Object == empty) {
            chatRef9Object = new ViewModelCallback(9, chat);
            composer.j0(chatRef9Object);
        }
        J3.e_2 chatRef9 = (J3.e_2) chatRef9Object;
        composer.q(false);
        composer.Z(-2031231477);
        boolean chatRef10Invalid = composer.i(chat);
        Object chatRef10Object = composer.O();
        if (chatRef10Invalid || chatRef10Object == empty) {
            chatRef10Object = new ViewModelCallback(10, chat);
            composer.j0(chatRef10Object);
        }
        J3.e_2 chatRef10 = (J3.e_2) chatRef10Object;
        composer.q(false);
        composer.Z(-2031228822);
        boolean chatRef11Invalid = composer.i(chat);
        Object chatRef11Object = composer.O();
        if (chatRef11Invalid || chatRef11Object == empty) {
            chatRef11Object = new ViewModelCallback(11, chat);
            composer.j0(chatRef11Object);
        }
        J3.e_2 chatRef11 = (J3.e_2) chatRef11Object;
        composer.q(false);
        composer.Z(-2031226066);
        boolean chatRef12Invalid = composer.i(chat);
        Object chatRef12Object = composer.O();
        if (chatRef12Invalid || chatRef12Object == empty) {
            chatRef12Object = new ViewModelCallback(12, chat);
            composer.j0(chatRef12Object);
        }
        J3.e_2 chatRef12 = (J3.e_2) chatRef12Object;
        composer.q(false);
        boolean showDetails = ((SettingsUiState) settings.getValue()).showDetails;
        composer.Z(-2031220264);
        boolean settingsRef13Invalid = composer.i(settingsModel);
        Object settingsRef13Object = composer.O();
        if (settingsRef13Invalid || settingsRef13Object == empty) {
            settingsRef13Object = new ViewModelCallback(13, settingsModel);
            composer.j0(settingsRef13Object);
        }
        J3.e_2 settingsRef13 = (J3.e_2) settingsRef13Object;
        composer.q(false);
        String status = (String) ((R.X_2) statusText).getValue();
        SessionClient imagesClient = (SessionClient) session.getValue();
        ProviderCapabilities imagesCapabilities;
        boolean imagesSupported;
        // Images are supported only when capabilities exist and supportsImages is true; a missing
        // client or missing capabilities means unsupported.
        if (imagesClient != null && (imagesCapabilities = imagesClient.getCapabilities()) != null && imagesCapabilities.supportsImages) {
            imagesSupported = true;
        } else {
            imagesSupported = false;
        }
        R.T0_2 preferences = (R.X_2) preferencesState;
        boolean autoScroll = ((PreferencesState) preferences.getValue()).autoScroll;
        boolean showTimestamps = ((PreferencesState) preferences.getValue()).showTimestamps;
        composer.Z(-2031207161);
        boolean chatRef14Invalid = composer.i(chat);
        Object chatRef14Object = composer.O();
        if (chatRef14Invalid || chatRef14Object == empty) {
            chatRef14Object = new ViewModelCallback(14, chat);
            composer.j0(chatRef14Object);
        }
        J3.e_2 chatRef14 = (J3.e_2) chatRef14Object;
        composer.q(false);
        SessionClient commandsClient = (SessionClient) session.getValue();
        ProviderCapabilities commandsCapabilities;
        boolean commandsSupported;
        // Commands use the same strict rule as images: an explicit supportsCommands is required.
        if (commandsClient != null && (commandsCapabilities = commandsClient.getCapabilities()) != null && commandsCapabilities.supportsCommands) {
            commandsSupported = true;
        } else {
            commandsSupported = false;
        }
        composer.Z(-2031201297);
        boolean chatActionRef13Invalid = composer.i(chat);
        Object chatActionRef13Object = composer.O();
        if (chatActionRef13Invalid || chatActionRef13Object == empty) {
            chatActionRef13Object = new ActionCallback(13, chat);
            composer.j0(chatActionRef13Object);
        }
        J3.e_2 chatActionRef13 = (J3.e_2) chatActionRef13Object;
        composer.q(false);
        composer.Z(-2031198420);
        boolean chatActionRef14Invalid = composer.i(chat);
        Object chatActionRef14Object = composer.O();
        if (chatActionRef14Invalid || chatActionRef14Object == empty) {
            chatActionRef14Object = new ActionCallback(14, chat);
            composer.j0(chatActionRef14Object);
        }
        J3.e_2 chatActionRef14 = (J3.e_2) chatActionRef14Object;
        composer.q(false);
        composer.Z(-2031195857);
        boolean chatLambdaRef4Invalid = composer.i(chat);
        Object chatLambdaRef4Object = composer.O();
        if (chatLambdaRef4Invalid || chatLambdaRef4Object == empty) {
            chatLambdaRef4Object = new ChatViewModelAction(4, chat);
            composer.j0(chatLambdaRef4Object);
        }
        J3.e_2 chatLambdaRef4 = (J3.e_2) chatLambdaRef4Object;
        composer.q(false);
        composer.Z(-2031193375);
        boolean chatActionRef15Invalid = composer.i(chat);
        Object chatActionRef15Object = composer.O();
        if (chatActionRef15Invalid || chatActionRef15Object == empty) {
            chatActionRef15Object = new ActionCallback(15, chat);
            composer.j0(chatActionRef15Object);
        }
        J3.e_2 chatActionRef15 = (J3.e_2) chatActionRef15Object;
        composer.q(false);
        composer.Z(-2031191095);
        boolean chatActionRef16Invalid = composer.i(chat);
        Object chatActionRef16Object = composer.O();
        if (chatActionRef16Invalid || chatActionRef16Object == empty) {
            chatActionRef16Object = new ActionCallback(16, chat);
            composer.j0(chatActionRef16Object);
        }
        J3.e_2 chatActionRef16 = (J3.e_2) chatActionRef16Object;
        composer.q(false);
        // Current value produced from the status flow chosen above for this session id.
        SessionStatus sessionStatus = (SessionStatus) statusState.getValue();
        SessionClient activeClient = (SessionClient) session.getValue();
        // Both flags are false when no session is selected.
        boolean sessionActive = activeClient != null && activeClient.isActive();
        SessionClient archivedClient = (SessionClient) session.getValue();
        boolean sessionArchived = archivedClient != null && archivedClient.isArchived();
        // Unboxed from the per-session flag holder, which starts at Boolean.FALSE for each new
        // session id.
        boolean sessionFlagValue = (Boolean) sessionFlag.getValue();
        // Services are read from the application again here; the callback after this is keyed on
        // this second instance.
        ServiceRegistry servicesAgain = app.getServices();
        composer.Z(-2031131528);
        boolean servicesRef17Invalid = composer.i(servicesAgain);
        Object servicesRef17Object = composer.O();
        if (servicesRef17Invalid || servicesRef17Object == empty) {
            servicesRef17Object = new ActionCallback(servicesAgain, 17);
            composer.j0(servicesRef17Object);
        }
        J3.e_2 servicesRef17 = (J3.e_2) servicesRef17Object;
        composer.q(false);
        R.X_2 panel = panelState;
        PanelState panelValue = (PanelState) panel.getValue();
        R.T0_2 items = panelItems;
        List panelItemList = (List) items.getValue();
        boolean panelLoadingValue = (Boolean) ((R.X_2) panelLoading).getValue();
        boolean compactMode = ((PreferencesState) preferences.getValue()).compactMode;
        // The same panelItems holder is read a second time; this copy feeds SessionToolsUiState.
        List toolsItems = (List) items.getValue();
        String directory = ((ChatUiState) chatUiState.getValue()).selectedDirectory;
        // The selected directory wins; the default directory is used only when none is selected.
        if (directory == null) {
            directory = ((ChatUiState) chatUiState.getValue()).defaultDirectory;
        }
        AgentSession scopeSession = (SessionClient) session.getValue();
        ProviderScope providerScope;
        if (scopeSession != null) {
            providerScope = scopeSession.getScope();
        } else {
            providerScope = null;
        }
        // local is true only for a ProviderScope.LOCAL session; with no session, providerScope is
        // null and local is false.
        boolean local = providerScope == ProviderScope.LOCAL;
        // A new SessionToolsUiState is built on every invoke, since it is not stored like the
        // callbacks are.
        SessionToolsUiState toolsState = new SessionToolsUiState(directory, toolsItems, local);
        composer.Z(-2031005938);
        Object panelUpdateObject = composer.O();
        R.X_2 panelOpenState = panelOpen;
        // No change check here: the StateUpdateCallback is built only when the object read back
        // equals empty, so it keeps the holders it was first given.
        if (panelUpdateObject == empty) {
            panelUpdateObject = new StateUpdateCallback(panelOpenState, panel, 2);
            composer.j0(panelUpdateObject);
        }
        D3.c_2 onPanelUpdate = (D3.c_2) panelUpdateObject;
        composer.q(false);
        composer.Z(-2031001783);
        // The ScreenAction is rebuilt when the ChatUiState holder, the AgentUiState holder or the
        // navigator changes.
        boolean screenStateChanged = composer.g(chatUiState) | composer.g(agentStateKey);
        E1.J_2 navigator = this.navController;
        boolean screenActionInvalid = screenStateChanged | composer.i(navigator);
        Object screenActionObject = composer.O();
        if (screenActionInvalid || screenActionObject == empty) {
            R.X_2 pendingNavigation = navigationPending;
            R.X_2 mutableUiState = (R.X_2) chatUiState;
            screenActionObject = new ScreenAction(navigator, mutableUiState, mutableAgentState, pendingNavigation, 6);
            composer.j0(screenActionObject);
        }
        D3.a_2 onScreenAction = (D3.a_2) screenActionObject;
        composer.q(false);
        composer.Z(-2030958159);
        boolean panelNavigationInvalid = composer.i(navigator);
        Object panelNavigationObject = composer.O();
        if (panelNavigationInvalid || panelNavigationObject == empty) {
            // Rebuilt only on a navigator change; the panelState holder it captures is a final
            // field.
            panelNavigationObject = new NavigatorPanelAction(3, navigator, panel);
            composer.j0(panelNavigationObject);
        }
        D3.a_2 onPanelNavigation = (D3.a_2) panelNavigationObject;
        composer.q(false);
        composer.Z(-2030948916);
        boolean uiNavigationInvalid = composer.g(chatUiState) | composer.i(navigator);
        Object uiNavigationObject = composer.O();
        if (uiNavigationInvalid || uiNavigationObject == empty) {
            R.X_2 mutableUiState = (R.X_2) chatUiState;
            // Mode 0 pairs the navigator with the ChatUiState holder; mode 1 further down pairs it
            // with the session holder.
            uiNavigationObject = new NavigatorStateAction(navigator, mutableUiState, 0);
            composer.j0(uiNavigationObject);
        }
        D3.a_2 onUiNavigation = (D3.a_2) uiNavigationObject;
        // Uses a combined CodecHelpers call in place of the separate closing call and read-back;
        // the IndexAction has no change check, so it is created once.
        Object indexActionObject = CodecHelpers.endGroupThenRemembered(-2030937657, composer, false);
        if (indexActionObject == empty) {
            R.c0_2 index = selectedIndex;
            indexActionObject = new IndexAction(9, index);
            composer.j0(indexActionObject);
        }
        D3.a_2 onIndexAction = (D3.a_2) indexActionObject;
        composer.q(false);
        // Bundles the five panel and navigation callbacks built above into the tools actions that
        // ChatScreen receives.
        SessionToolsActions toolsActions = new SessionToolsActions(onPanelUpdate, onScreenAction, onPanelNavigation, onUiNavigation, onIndexAction);
        composer.Z(-2030933911);
        boolean chatRef15Invalid = composer.i(chat);
        Object chatRef15Object = composer.O();
        if (chatRef15Invalid || chatRef15Object == empty) {
            chatRef15Object = new ViewModelCallback(15, chat);
            composer.j0(chatRef15Object);
        }
        J3.e_2 chatRef15 = (J3.e_2) chatRef15Object;
        composer.q(false);
        composer.Z(-2030931252);
        boolean chatActionRef18Invalid = composer.i(chat);
        Object chatActionRef18Object = composer.O();
        if (chatActionRef18Invalid || chatActionRef18Object == empty) {
            chatActionRef18Object = new ActionCallback(18, chat);
            composer.j0(chatActionRef18Object);
        }
        J3.e_2 chatActionRef18 = (J3.e_2) chatActionRef18Object;
        composer.q(false);
        composer.Z(-2031332976);
        // The session callback depends on four inputs: the session holder, the ChatUiState holder,
        // onSessionSelected and the application.
        boolean sessionCallbackChanged = composer.g(session) | composer.g(chatUiState);
        D3.c_2 sessionSelected = this.onSessionSelected;
        boolean sessionCallbackInvalid = sessionCallbackChanged | composer.g(sessionSelected) | composer.i(app);
        Object sessionCallbackObject = composer.O();
        if (sessionCallbackInvalid || sessionCallbackObject == empty) {
            R.X_2 mutableSession = (R.X_2) session;
            R.X_2 mutableUiState = (R.X_2) chatUiState;
            sessionCallbackObject = new SessionCallback(sessionSelected, app, mutableSession, mutableUiState, 6);
            composer.j0(sessionCallbackObject);
        }
        D3.c_2 onSessionCallback = (D3.c_2) sessionCallbackObject;
        composer.q(false);
        // The stored J3.e_2 objects are cast to the D3 function types ChatScreen expects; each is
        // the same instance that was stored.
        D3.e_2 onSettingsAction7 = (D3.e_2) settingsRef7;
        D3.c_2 onSettingsAction4 = (D3.c_2) settingsRef4;
        D3.a_2 onServicesAction12 = (D3.a_2) servicesRef12;
        D3.c_2 onChatAction5 = (D3.c_2) chatRef5;
        D3.c_2 onChatAction6 = (D3.c_2) chatRef6;
        composer.Z(-2031284815);
        d.h_2 resultLauncher = launcher;
        boolean launcherInvalid = composer.i(resultLauncher);
        Object launcherActionObject = composer.O();
        // Rebuilt only when a different launcher instance is passed in.
        if (launcherInvalid || launcherActionObject == empty) {
            launcherActionObject = new LauncherAction(resultLauncher, 4);
            composer.j0(launcherActionObject);
        }
        D3.a_2 onLaunch = (D3.a_2) launcherActionObject;
        composer.q(false);
        D3.c_2 onChatAction7 = (D3.c_2) chatRef7;
        D3.e_2 onSettingsAction8 = (D3.e_2) settingsRef8;
        composer.Z(-2031443070);
        AgentManager agents2 = this.agentManager;
        // Rebuilt when the AgentManager or the ChatUiState holder changes.
        boolean agentCallbackInvalid = composer.i(agents2) | composer.g(chatUiState);
        Object agentCallbackObject = composer.O();
        if (agentCallbackInvalid || agentCallbackObject == empty) {
            R.X_2 mutableUiState = (R.X_2) chatUiState;
            agentCallbackObject = new AgentStateCallback(agents2, mutableUiState, 2);
            composer.j0(agentCallbackObject);
        }
        D3.c_2 onAgentCallback = (D3.c_2) agentCallbackObject;
        composer.t();
        D3.c_2 onChatAction16 = (D3.c_2) chatRef16;
        composer.Z(-2031342269);
        // Rebuilt when the application or the ChatUiState holder changes.
        boolean applicationCallbackInvalid = composer.i(app) | composer.g(chatUiState);
        Object applicationCallbackObject = composer.O();
        if (applicationCallbackInvalid || applicationCallbackObject == empty) {
            R.X_2 mutableUiState = (R.X_2) chatUiState;
            applicationCallbackObject = new ApplicationStateCallback(app, mutableUiState, 2);
            composer.j0(applicationCallbackObject);
        }
        D3.c_2 onApplicationCallback = (D3.c_2) applicationCallbackObject;
        // The load toggle has no change check and keeps the loadFlag holder it was first built
        // with.
        Object loadToggleObject = CodecHelpers.endReplaceGroupThenRemembered(-2031335804, composer);
        if (loadToggleObject == empty) {
            loadToggleObject = new StateToggleAction(loadFlagState, 4);
            composer.j0(loadToggleObject);
        }
        D3.a_2 onLoadToggle = (D3.a_2) loadToggleObject;
        composer.t();
        D3.f_2 onChatLambda3 = (D3.f_2) chatLambdaRef3;
        D3.c_2 onChatAction8 = (D3.c_2) chatRef8;
        D3.c_2 onChatAction9 = (D3.c_2) chatRef9;
        D3.c_2 onChatAction10 = (D3.c_2) chatRef10;
        D3.c_2 onChatAction11 = (D3.c_2) chatRef11;
        D3.c_2 onChatAction12 = (D3.c_2) chatRef12;
        D3.c_2 onSettingsAction13 = (D3.c_2) settingsRef13;
        D3.c_2 onChatAction14 = (D3.c_2) chatRef14;
        D3.a_2 onChatActionCallback13 = (D3.a_2) chatActionRef13;
        D3.a_2 onChatActionCallback14 = (D3.a_2) chatActionRef14;
        D3.f_2 onChatLambda4 = (D3.f_2) chatLambdaRef4;
        D3.a_2 onChatActionCallback15 = (D3.a_2) chatActionRef15;
        D3.a_2 onChatActionCallback16 = (D3.a_2) chatActionRef16;
        composer.Z(-2031150743);
        // Both ChatStateAction modes, 0 here and 1 further down, capture pendingRequest, but only
        // a change of the chat view model rebuilds them.
        boolean requestActionInvalid = composer.i(chat);
        Object requestActionObject = composer.O();
        if (requestActionInvalid || requestActionObject == empty) {
            requestActionObject = new ChatStateAction(chat, requestState, 0);
            composer.j0(requestActionObject);
        }
        D3.a_2 onRequestAction = (D3.a_2) requestActionObject;
        composer.t();
        composer.Z(-2031144069);
        // NavigatorAction modes 4 and 5 are separate callbacks over the same navigator, each
        // rebuilt on a navigator change.
        boolean navigate4Invalid = composer.i(navigator);
        Object navigate4Object = composer.O();
        if (navigate4Invalid || navigate4Object == empty) {
            navigate4Object = new NavigatorAction(navigator, 4);
            composer.j0(navigate4Object);
        }
        D3.a_2 onNavigate4 = (D3.a_2) navigate4Object;
        composer.t();
        composer.Z(-2031137793);
        boolean navigate5Invalid = composer.i(navigator);
        Object navigate5Object = composer.O();
        if (navigate5Invalid || navigate5Object == empty) {
            navigate5Object = new NavigatorAction(navigator, 5);
            composer.j0(navigate5Object);
        }
        D3.a_2 onNavigate5 = (D3.a_2) navigate5Object;
        composer.t();
        D3.a_2 onServicesAction17 = (D3.a_2) servicesRef17;
        composer.Z(-2031316628);
        // Rebuilt when the session holder or the navigator changes.
        boolean sessionNavigationInvalid = composer.g(session) | composer.i(navigator);
        Object sessionNavigationObject = composer.O();
        if (sessionNavigationInvalid || sessionNavigationObject == empty) {
            R.X_2 mutableSession = (R.X_2) session;
            sessionNavigationObject = new NavigatorStateAction(navigator, mutableSession, 1);
            composer.j0(sessionNavigationObject);
        }
        D3.a_2 onSessionNavigation = (D3.a_2) sessionNavigationObject;
        composer.t();
        composer.Z(-2031128463);
        boolean applicationChanged = composer.i(app);
        D0.h1_2 host = hostService;
        boolean hostChanged = applicationChanged | composer.g(host);
        O3.B_2 scope2 = coroutineScope;
        boolean scopeChanged = hostChanged | composer.i(scope2);
        X1_2 hostStateValue = hostState;
        // Any change in the application, host service, coroutine scope or hostState rebuilds the
        // host action.
        boolean hostActionInvalid = scopeChanged | composer.g(hostStateValue);
        Object hostActionObject = composer.O();
        if (hostActionInvalid || hostActionObject == empty) {
            hostActionObject = new ScreenAction(app, host, scope2, hostStateValue);
            composer.j0(hostActionObject);
        }
        D3.a_2 onHostAction = (D3.a_2) hostActionObject;
        composer.t();
        composer.Z(-2031119000);
        R.T0_2 pending = pendingSession;
        // Rebuilt when the pending-session holder, the application or the chat view model changes.
        boolean pendingCallbackInvalid = composer.g(pending) | composer.i(app) | composer.i(chat);
        Object pendingCallbackObject = composer.O();
        if (pendingCallbackInvalid || pendingCallbackObject == empty) {
            R.X_2 mutablePending = (R.X_2) pending;
            pendingCallbackObject = new SessionCallback(app, chat, mutablePending, requestState, 7);
            composer.j0(pendingCallbackObject);
        }
        D3.c_2 onPendingSession = (D3.c_2) pendingCallbackObject;
        composer.t();
        composer.Z(-2031091280);
        boolean requestAction1Invalid = composer.i(chat);
        Object requestAction1Object = composer.O();
        if (requestAction1Invalid || requestAction1Object == empty) {
            requestAction1Object = new ChatStateAction(chat, requestState, 1);
            composer.j0(requestAction1Object);
        }
        D3.a_2 onRequestAction1 = (D3.a_2) requestAction1Object;
        composer.t();
        composer.Z(-2031084643);
        Context appContext = this.context;
        boolean contextInvalid = composer.i(appContext);
        Object contextCallbackObject = composer.O();
        if (contextInvalid || contextCallbackObject == empty) {
            // Rebuilt only when a different Context instance is passed in.
            contextCallbackObject = new ContextCallback(appContext, 6);
            composer.j0(contextCallbackObject);
        }
        D3.c_2 onContextCallback = (D3.c_2) contextCallbackObject;
        composer.t();
        composer.Z(-2031067479);
        boolean applicationActionInvalid = composer.i(app);
        Object applicationActionObject = composer.O();
        if (applicationActionInvalid || applicationActionObject == empty) {
            applicationActionObject = new ApplicationAction(app, 17);
            composer.j0(applicationActionObject);
        }
        D3.a_2 onApplicationAction = (D3.a_2) applicationActionObject;
        // The panel update (mode 3) and the panel reset are built once, with no change check.
        Object panelUpdate3Object = CodecHelpers.endReplaceGroupThenRemembered(-2031063826, composer);
        if (panelUpdate3Object == empty) {
            panelUpdate3Object = new StateUpdateCallback(panelOpenState, panel, 3);
            composer.j0(panelUpdate3Object);
        }
        D3.c_2 onPanelUpdate3 = (D3.c_2) panelUpdate3Object;
        Object panelResetObject = CodecHelpers.endReplaceGroupThenRemembered(-2031061052, composer);
        if (panelResetObject == empty) {
            panelResetObject = new StateResetAction(panel);
            composer.j0(panelResetObject);
        }
        J3.e_2 panelResetRef = (J3.e_2) panelResetObject;
        composer.t();
        D3.a_2 onPanelReset = (D3.a_2) panelResetRef;
        composer.Z(-2031058395);
        Object panelToggle2Object = composer.O();
        // Panel toggles 2 and 3 both act on panelState and are built once each.
        if (panelToggle2Object == empty) {
            panelToggle2Object = new StateToggleAction(panel, 2);
            composer.j0(panelToggle2Object);
        }
        D3.a_2 onPanelToggle2 = (D3.a_2) panelToggle2Object;
        composer.t();
        composer.Z(-2031048535);
        boolean panelNavigationCallbackInvalid = composer.i(navigator);
        Object panelNavigationCallbackObject = composer.O();
        if (panelNavigationCallbackInvalid || panelNavigationCallbackObject == empty) {
            // NavigationCallback mode 17 pairs the navigator with the panel holder and is rebuilt
            // on a navigator change.
            panelNavigationCallbackObject = new NavigationCallback(navigator, 17, panel);
            composer.j0(panelNavigationCallbackObject);
        }
        D3.c_2 onPanelNavigationCallback = (D3.c_2) panelNavigationCallbackObject;
        Object panelToggle3Object = CodecHelpers.endReplaceGroupThenRemembered(-2031030988, composer);
        if (panelToggle3Object == empty) {
            panelToggle3Object = new StateToggleAction(panel, 3);
            composer.j0(panelToggle3Object);
        }
        D3.a_2 onPanelToggle3 = (D3.a_2) panelToggle3Object;
        composer.t();
        composer.Z(-2031278568);
        O3.B_2 scope3 = launchScope;
        // Rebuilt when the launch scope, the context or the chat view model changes.
        boolean contextActionInvalid = composer.i(scope3) | composer.i(appContext) | composer.i(chat);
        Object contextActionObject = composer.O();
        if (contextActionInvalid || contextActionObject == empty) {
            contextActionObject = new ContextAction(scope3, appContext, chat, 20);
            composer.j0(contextActionObject);
        }
        D3.c_2 onContextAction = (D3.c_2) contextActionObject;
        composer.t();
        D3.c_2 onChatAction15 = (D3.c_2) chatRef15;
        D3.a_2 onChatActionCallback18 = (D3.a_2) chatActionRef18;
        composer.Z(-2030928698);
        boolean chatCallbackInvalid = composer.i(chat);
        Object chatCallbackObject = composer.O();
        if (chatCallbackInvalid || chatCallbackObject == empty) {
            chatCallbackObject = new ChatViewModelCallback(chat, 1);
            composer.j0(chatCallbackObject);
        }
        D3.c_2 onChatCallback = (D3.c_2) chatCallbackObject;
        composer.t();
        composer.Z(-2030925332);
        boolean chatBiCallbackInvalid = composer.i(chat);
        Object chatBiCallbackObject = composer.O();
        if (chatBiCallbackInvalid || chatBiCallbackObject == empty) {
            chatBiCallbackObject = new ChatBiCallback(1, chat);
            composer.j0(chatBiCallbackObject);
        }
        D3.e_2 onChatBiCallback = (D3.e_2) chatBiCallbackObject;
        composer.t();
        composer.Z(-2031176889);
        // The ScopedAction is rebuilt when the session holder, the per-session flag holder or the
        // launch scope changes, so a new session id, which brings a new flag holder, also rebuilds
        // it.
        boolean scopedActionInvalid = composer.g(session) | composer.g(sessionFlag) | composer.i(scope3);
        Object scopedActionObject = composer.O();
        if (scopedActionInvalid || scopedActionObject == empty) {
            R.X_2 mutableSession = (R.X_2) session;
            scopedActionObject = new ScopedAction(scope3, mutableSession, sessionFlag, 22);
            composer.j0(scopedActionObject);
        }
        D3.a_2 onScopedAction = (D3.a_2) scopedActionObject;
        composer.t();
        // Every derived value and callback goes into this single call; the two null arguments fill
        // callback slots that this route leaves unset.
        ChatScreenKt.ChatScreen(chatState, agents, models, title, subtitle, modelLabel, sessions, currentSessionId,
                onSessionCallback, onSettingsAction7, onSettingsAction4, onServicesAction12, enabled, draftText,
                onChatAction5, onChatAction6, null, onLaunch, onChatAction7, enabledTools, tools, visibleAllowedTools,
                onSettingsAction8, rateLimit, onAgentCallback, commands, modelName, onChatAction16, antigravityStatus,
                onApplicationCallback, onLoadToggle, onChatLambda3, onChatAction8, onChatAction9, onChatAction10,
                onChatAction11, onChatAction12, showDetails, modelsSupported, onSettingsAction13, status,
                imagesSupported, autoScroll, showTimestamps, onChatAction14, commandsSupported, onChatActionCallback13,
                onChatActionCallback14, onChatLambda4, onChatActionCallback15, onChatActionCallback16, this.onClose,
                onRequestAction, onNavigate4, onNavigate5, onServicesAction17, onSessionNavigation, onHostAction,
                attachments, onPendingSession, onRequestAction1, null, onContextCallback, panelValue, panelItemList,
                panelLoadingValue, workspaceDir, compactMode, onApplicationAction, onPanelUpdate3, onPanelReset,
                onPanelToggle2, onPanelNavigationCallback, onPanelToggle3, toolsState, toolsActions, onContextAction,
                onChatAction15, onChatActionCallback18, onChatCallback, onChatBiCallback, sessionStatus, sessionActive,
                sessionArchived, sessionFlagValue, onScopedAction, composer, 0, 0, 0, 6, 0, 0,
                805306368, 3126, 0, 65536, 1073741824, 0);
        // invoke always returns q3.y_2.a, whatever the state.
        return q3.y_2.a;
    }
}
