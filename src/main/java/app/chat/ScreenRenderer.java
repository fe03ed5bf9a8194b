/*
 * Captures the full argument list of WebViewComposables.renderWebView and replays it whenever it
 * is invoked with a Composer. The constructor stores 86 values and 12 int flag words in fields.
 * invoke passes the values to renderWebView in the same order they are declared and stored, then
 * the Composer, then the twelve flag words, and returns UnitValue.VALUE. Fields hold references,
 * not copies, so a List or Set changed after construction is seen by the next invoke. The flag
 * words are not treated alike: see invoke.
 */
package app.chat;

import app.agent.status.SubscriptionRateLimit;
import app.runtime.AgentMode;
import app.runtime.DeviceItem;
import app.webview.SessionState;
import app.webview.WebViewComposables;
import compose.Composer;
import compose.ComposerUtils;
import functions.Action0;
import functions.Callback1;
import functions.CallbackRef;
import functions.Function2;
import result.UnitValue;

import java.io.File;
import java.util.List;
import java.util.Set;

public final class ScreenRenderer implements Function2 {
    /**
     * The ChatUiState in webViewConfig is the first argument of renderWebView. Field order,
     * constructor order and call order all match, so adding or moving a field means changing all
     * three in step.
     */
    public final ChatUiState webViewConfig;

    public final List history;

    public final List headers;

    /**
     * url, title and userAgent are three adjacent Strings. Swapping two of them still compiles but
     * passes the wrong text; the same holds for any run of same-typed fields below.
     */
    public final String url;

    public final String title;

    public final String userAgent;

    public final List cookies;

    public final String downloadPath;

    /**
     * Callback1, Function2, Action0 and CallbackRef fields are mixed throughout. onNavigate,
     * onToggle and trailingContent are the only Function2 fields.
     */
    public final Callback1 onPageStarted;

    public final Function2 onNavigate;

    public final Callback1 onProgress;

    public final Action0 onError;

    /**
     * javaScriptEnabled is the first of twelve boolean fields, which are spread through the list
     * rather than grouped.
     */
    public final boolean javaScriptEnabled;

    public final String userAgentOverride;

    public final Callback1 onLoadFinished;

    public final Callback1 onShare;

    public final List menuItems;

    public final Action0 onDismiss;

    public final Callback1 onBack;

    /**
     * expandedKeys and hiddenKeys are the only Set fields, separated by the recentItems List.
     */
    public final Set expandedKeys;

    public final List recentItems;

    public final Set hiddenKeys;

    public final Function2 onToggle;

    public final DeviceItem device;

    public final Callback1 onSelectItem;

    public final List filters;

    public final String subtitle;

    public final Callback1 onRemove;

    public final AgentMode agentMode;

    public final Callback1 onAgentChange;

    public final Action0 onRefresh;

    /**
     * onResultRef and onValueRef are the only CallbackRef fields.
     */
    public final CallbackRef onResultRef;

    public final Callback1 onSearch;

    public final Callback1 onSort;

    public final Callback1 onFilter;

    public final Callback1 onCopy;

    public final Callback1 onOpenDetails;

    public final boolean isLoading;

    public final boolean isEditable;

    public final Callback1 onEdit;

    public final String draftText;

    public final boolean showHeader;

    /**
     * showHeader, showFooter and showBanner are three adjacent booleans, so a swap among them is
     * silent.
     */
    public final boolean showFooter;

    public final boolean showBanner;

    public final Callback1 onBannerDismiss;

    public final boolean isCompact;

    public final Action0 onConfirm;

    public final Action0 onCancel;

    public final CallbackRef onValueRef;

    /**
     * Nine Action0 fields from onPreview to onMove sit together and go out as nine separate
     * arguments in this order, so moving one shifts which action each parameter receives.
     */
    public final Action0 onPreview;

    public final Action0 onFiles;

    public final Action0 onBrowser;

    public final Action0 onTerminal;

    public final Action0 onRefreshPreview;

    public final Action0 onCreate;

    public final Action0 onDelete;

    public final Action0 onRename;

    public final Action0 onMove;

    public final List items;

    public final Callback1 onItemSelected;

    public final Action0 onReset;

    public final List options;

    public final Callback1 onOptionSelected;

    public final SessionState sessionState;

    public final List attachments;

    public final boolean isOffline;

    public final File cacheDir;

    public final boolean isDebug;

    public final Action0 onClose;

    public final Callback1 onMessage;

    public final Action0 onOpenSettings;

    public final Action0 onRetry;

    public final Callback1 onInput;

    public final Action0 onStop;

    /**
     * toolsState and toolsActions are the only SessionToolsUiState and SessionToolsActions values,
     * passed next to each other.
     */
    public final SessionToolsUiState toolsState;

    public final SessionToolsActions toolsActions;

    public final Callback1 onRunTask;

    public final Callback1 onLog;

    public final Action0 onSubmit;

    public final Callback1 onTextChanged;

    public final Function2 trailingContent;

    public final SubscriptionRateLimit rateLimit;

    public final boolean isRefreshing;

    public final boolean isExpanded;

    public final boolean isSelected;

    public final Action0 onDismissAll;

    /**
     * changedFlags0 to changedFlags11 are twelve int flag words passed after the Composer. invoke
     * handles changedFlags0, changedFlags1 to changedFlags8, and changedFlags9 to changedFlags11
     * in three different ways.
     */
    public final int changedFlags0;

    public final int changedFlags1;

    public final int changedFlags2;

    public final int changedFlags3;

    public final int changedFlags4;

    public final int changedFlags5;

    public final int changedFlags6;

    public final int changedFlags7;

    public final int changedFlags8;

    /**
     * changedFlags9 to changedFlags11 reach renderWebView exactly as stored, without going through
     * updateChangedFlags.
     */
    public final int changedFlags9;

    public final int changedFlags10;

    public final int changedFlags11;

    /**
     * Every argument is stored unchanged in the field of the same name; nothing is checked for
     * null here.
     */
    public ScreenRenderer(ChatUiState webViewConfig, List history, List headers, String url, String title, String userAgent, List cookies, String downloadPath, Callback1 onPageStarted, Function2 onNavigate, Callback1 onProgress, Action0 onError, boolean javaScriptEnabled, String userAgentOverride, Callback1 onLoadFinished, Callback1 onShare, List menuItems, Action0 onDismiss, Callback1 onBack, Set expandedKeys, List recentItems, Set hiddenKeys, Function2 onToggle, DeviceItem device, Callback1 onSelectItem, List filters, String subtitle, Callback1 onRemove, AgentMode agentMode, Callback1 onAgentChange, Action0 onRefresh, CallbackRef onResultRef, Callback1 onSearch, Callback1 onSort, Callback1 onFilter, Callback1 onCopy, Callback1 onOpenDetails, boolean isLoading, boolean isEditable, Callback1 onEdit, String draftText, boolean showHeader, boolean showFooter, boolean showBanner, Callback1 onBannerDismiss, boolean isCompact, Action0 onConfirm, Action0 onCancel, CallbackRef onValueRef, Action0 onPreview, Action0 onFiles, Action0 onBrowser, Action0 onTerminal, Action0 onRefreshPreview, Action0 onCreate, Action0 onDelete, Action0 onRename, Action0 onMove, List items, Callback1 onItemSelected, Action0 onReset, List options, Callback1 onOptionSelected, SessionState sessionState, List attachments, boolean isOffline, File cacheDir, boolean isDebug, Action0 onClose, Callback1 onMessage, Action0 onOpenSettings, Action0 onRetry, Callback1 onInput, Action0 onStop, SessionToolsUiState toolsState, SessionToolsActions toolsActions, Callback1 onRunTask, Callback1 onLog, Action0 onSubmit, Callback1 onTextChanged, Function2 trailingContent, SubscriptionRateLimit rateLimit, boolean isRefreshing, boolean isExpanded, boolean isSelected, Action0 onDismissAll, int changedFlags0, int changedFlags1, int changedFlags2, int changedFlags3, int changedFlags4, int changedFlags5, int changedFlags6, int changedFlags7, int changedFlags8, int changedFlags9, int changedFlags10, int changedFlags11) {
        this.webViewConfig = webViewConfig;
        this.history = history;
        this.headers = headers;
        this.url = url;
        this.title = title;
        this.userAgent = userAgent;
        this.cookies = cookies;
        this.downloadPath = downloadPath;
        this.onPageStarted = onPageStarted;
        this.onNavigate = onNavigate;
        this.onProgress = onProgress;
        this.onError = onError;
        this.javaScriptEnabled = javaScriptEnabled;
        this.userAgentOverride = userAgentOverride;
        this.onLoadFinished = onLoadFinished;
        this.onShare = onShare;
        this.menuItems = menuItems;
        this.onDismiss = onDismiss;
        this.onBack = onBack;
        this.expandedKeys = expandedKeys;
        this.recentItems = recentItems;
        this.hiddenKeys = hiddenKeys;
        this.onToggle = onToggle;
        this.device = device;
        this.onSelectItem = onSelectItem;
        this.filters = filters;
        this.subtitle = subtitle;
        this.onRemove = onRemove;
        this.agentMode = agentMode;
        this.onAgentChange = onAgentChange;
        this.onRefresh = onRefresh;
        this.onResultRef = onResultRef;
        this.onSearch = onSearch;
        this.onSort = onSort;
        this.onFilter = onFilter;
        this.onCopy = onCopy;
        this.onOpenDetails = onOpenDetails;
        this.isLoading = isLoading;
        this.isEditable = isEditable;
        this.onEdit = onEdit;
        this.draftText = draftText;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        this.showBanner = showBanner;
        this.onBannerDismiss = onBannerDismiss;
        this.isCompact = isCompact;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
        this.onValueRef = onValueRef;
        this.onPreview = onPreview;
        this.onFiles = onFiles;
        this.onBrowser = onBrowser;
        this.onTerminal = onTerminal;
        this.onRefreshPreview = onRefreshPreview;
        this.onCreate = onCreate;
        this.onDelete = onDelete;
        this.onRename = onRename;
        this.onMove = onMove;
        this.items = items;
        this.onItemSelected = onItemSelected;
        this.onReset = onReset;
        this.options = options;
        this.onOptionSelected = onOptionSelected;
        this.sessionState = sessionState;
        this.attachments = attachments;
        this.isOffline = isOffline;
        this.cacheDir = cacheDir;
        this.isDebug = isDebug;
        this.onClose = onClose;
        this.onMessage = onMessage;
        this.onOpenSettings = onOpenSettings;
        this.onRetry = onRetry;
        this.onInput = onInput;
        this.onStop = onStop;
        this.toolsState = toolsState;
        this.toolsActions = toolsActions;
        this.onRunTask = onRunTask;
        this.onLog = onLog;
        this.onSubmit = onSubmit;
        this.onTextChanged = onTextChanged;
        this.trailingContent = trailingContent;
        this.rateLimit = rateLimit;
        this.isRefreshing = isRefreshing;
        this.isExpanded = isExpanded;
        this.isSelected = isSelected;
        this.onDismissAll = onDismissAll;
        this.changedFlags0 = changedFlags0;
        this.changedFlags1 = changedFlags1;
        this.changedFlags2 = changedFlags2;
        this.changedFlags3 = changedFlags3;
        this.changedFlags4 = changedFlags4;
        this.changedFlags5 = changedFlags5;
        this.changedFlags6 = changedFlags6;
        this.changedFlags7 = changedFlags7;
        this.changedFlags8 = changedFlags8;
        this.changedFlags9 = changedFlags9;
        this.changedFlags10 = changedFlags10;
        this.changedFlags11 = changedFlags11;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        // The Integer argument is only unboxed, so a null value throws before any flag is
        // computed.
        Composer composer = (Composer) p0;
        ((Integer) p1).intValue();
        // Only the first flag word gets bit 0 set before updateChangedFlags; for changedFlags0 4,
        // the call passes updateChangedFlags(5).
        int changedFlag0 = ComposerUtils.updateChangedFlags(this.changedFlags0 | 1);
        // changedFlags1 to changedFlags8 go through updateChangedFlags without bit 0 being set, so
        // a stored 4 stays updateChangedFlags(4).
        int changedFlag1 = ComposerUtils.updateChangedFlags(this.changedFlags1);
        int changedFlag2 = ComposerUtils.updateChangedFlags(this.changedFlags2);
        int changedFlag3 = ComposerUtils.updateChangedFlags(this.changedFlags3);
        int changedFlag4 = ComposerUtils.updateChangedFlags(this.changedFlags4);
        int changedFlag5 = ComposerUtils.updateChangedFlags(this.changedFlags5);
        int changedFlag6 = ComposerUtils.updateChangedFlags(this.changedFlags6);
        int changedFlag7 = ComposerUtils.updateChangedFlags(this.changedFlags7);
        int changedFlag8 = ComposerUtils.updateChangedFlags(this.changedFlags8);
        // Each call rereads every field. The same instance therefore renders again with the same
        // captured values and callbacks, and any List or Set contents as they are at that moment.
        WebViewComposables.renderWebView(webViewConfig, history, headers, url, title, userAgent, cookies, downloadPath, onPageStarted, onNavigate, onProgress, onError, javaScriptEnabled, userAgentOverride, onLoadFinished, onShare, menuItems, onDismiss, onBack, expandedKeys, recentItems, hiddenKeys, onToggle, device, onSelectItem, filters, subtitle, onRemove, agentMode, onAgentChange, onRefresh, onResultRef, onSearch, onSort, onFilter, onCopy, onOpenDetails, isLoading, isEditable, onEdit, draftText, showHeader, showFooter, showBanner, onBannerDismiss, isCompact, onConfirm, onCancel, onValueRef, onPreview, onFiles, onBrowser, onTerminal, onRefreshPreview, onCreate, onDelete, onRename, onMove, items, onItemSelected, onReset, options, onOptionSelected, sessionState, attachments, isOffline, cacheDir, isDebug, onClose, onMessage, onOpenSettings, onRetry, onInput, onStop, toolsState, toolsActions, onRunTask, onLog, onSubmit, onTextChanged, trailingContent, rateLimit, isRefreshing, isExpanded, isSelected, onDismissAll, composer, changedFlag0, changedFlag1, changedFlag2, changedFlag3, changedFlag4, changedFlag5, changedFlag6, changedFlag7, changedFlag8, this.changedFlags9, this.changedFlags10, this.changedFlags11);
        return UnitValue.VALUE;
    }
}
