/*
 * Builds the items of a lazy list from one of two argument sets. Each public constructor packs its
 * arguments into sixteen untyped slots, a flag and a kind tag, and invoke picks a renderer by that
 * tag, which casts each slot back to what its constructor stored there. A slot means different
 * things for each kind, so any change to a constructor's mapping must be mirrored in the matching
 * renderer. Chat items go in this order: messages, at most one status row, queued messages,
 * pending requests, typing indicator, error.
 */
package app.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.ui.WorkspaceUiState
import kotlinx.coroutines.CoroutineScope

// Kind 0 fills the chat transcript list, kind 1 the workspace overview list.
internal class ChatListContent private constructor(
    private val kind: Int,
    private val state: Any?,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val seventh: Any?,
    private val eighth: Any?,
    private val ninth: Any?,
    private val tenth: Any?,
    private val eleventh: Any?,
    private val twelfth: Any?,
    private val thirteenth: Any?,
    private val fourteenth: Any?,
    private val fifteenth: Any?,
    private val sixteenth: Any?,
    private val flag: Boolean,
) : (LazyListScope) -> Unit {

    /**
     * Chat arguments are stored out of parameter order, for example onRetry in first, messages in
     * second and onOpenSettings in third; renderChatList reads each one back from exactly that
     * slot, and expanded goes into flag.
     */
    constructor(
        state: ChatUiState,
        messages: List<ChatMessage>,
        expanded: Boolean,
        input: MutableState<*>,
        onRetry: () -> Unit,
        onMessageAction: (Any?) -> Unit,
        editingState: MutableState<*>,
        menuState: MutableState<*>,
        onStallWait: () -> Unit,
        onStallAbort: () -> Unit,
        queuedMessageContent: @Composable (Any?) -> Unit,
        requestContent: @Composable (Any?) -> Unit,
        onRequestOnce: (Any?) -> Unit,
        onRequestAlways: (Any?) -> Unit,
        onRequestReject: (Any?) -> Unit,
        errorHandler: ChatErrorHandler,
        onDismissError: () -> Unit,
        onOpenSettings: () -> Unit,
    ) : this(
        kind = 0,
        state = state,
        first = onRetry,
        second = messages,
        third = onOpenSettings,
        fourth = queuedMessageContent,
        fifth = input,
        sixth = editingState,
        seventh = menuState,
        eighth = onMessageAction,
        ninth = requestContent,
        tenth = onStallWait,
        eleventh = onStallAbort,
        twelfth = onDismissError,
        thirteenth = onRequestOnce,
        fourteenth = onRequestAlways,
        fifteenth = onRequestReject,
        sixteenth = errorHandler,
        flag = expanded,
    )

    /**
     * Overview arguments: workspace becomes state and busy becomes flag, while launcher, context
     * and scope take slots second to fourth, which renderWorkspaceOverview casts back to d.h_2,
     * Context and CoroutineScope.
     */
    constructor(
        onBack: () -> Unit,
        onAddServer: () -> Unit,
        onRefresh: () -> Unit,
        onClearServers: () -> Unit,
        onSelectTarget: (Any?) -> Unit,
        onSelectServer: (Any?) -> Unit,
        onEditServer: (Any?) -> Unit,
        onDeleteServer: (Any?) -> Unit,
        onToggleServer: (Any?) -> Unit,
        importPath: MutableState<*>,
        importProgress: MutableState<*>,
        importError: MutableState<*>,
        selectedTarget: MutableState<*>,
        scope: CoroutineScope,
        context: Context,
        launcher: d.h_2,
        workspace: WorkspaceUiState,
        busy: Boolean,
    ) : this(
        kind = 1,
        state = workspace,
        first = onBack,
        second = launcher,
        third = context,
        fourth = scope,
        fifth = importPath,
        sixth = importProgress,
        seventh = importError,
        eighth = onSelectTarget,
        ninth = selectedTarget,
        tenth = onAddServer,
        eleventh = onRefresh,
        twelfth = onClearServers,
        thirteenth = onSelectServer,
        fourteenth = onEditServer,
        fifteenth = onDeleteServer,
        sixteenth = onToggleServer,
        flag = busy,
    )

    override fun invoke(scope: LazyListScope) {
        // Only kind 0 means chat; every other tag, including the 1 set by the second constructor,
        // renders the overview.
        if (kind == 0) {
            renderChatList(scope)
            // Returning here keeps overview items out of the chat list.
            return
        }
        renderWorkspaceOverview(scope)
    }

    /**
     * At runtime a function cast checks only the arity, not the parameter types, so a slot filled
     * with the wrong lambda fails only when it is called.
     */
    @Suppress("UNCHECKED_CAST")
    private fun renderChatList(scope: LazyListScope) {
        val chatState = state as ChatUiState
        // Taken from the state's own message list rather than the messages slot: this is the id of
        // the last user message, or null when there is none, and it is passed to every row.
        val latestLocalUserId = chatState.messages
            .lastOrNull { it.isUser }
            ?.id
        val messages = second as List<ChatMessage>
        val expanded = flag
        val input = fifth as MutableState<*>
        val onRetry = first as () -> Unit
        val onMessageAction = eighth as (Any?) -> Unit
        val editingState = sixth as MutableState<*>
        val menuState = seventh as MutableState<*>
        // Rows are keyed by message id, and lazy-list keys must be unique across the whole list,
        // including the queued and request items added below.
        scope.items(messages, key = { it.id }) { message ->
            ChatMessageItem(
                message,
                expanded,
                chatState,
                latestLocalUserId,
                input,
                onRetry,
                onMessageAction,
                editingState,
                menuState,
            )
        }

        val retry = chatState.pendingRetry
        val stallDiagnosis = chatState.pendingStallDiagnosis
        val isSending = chatState.isSending
        // At most one status row appears, and only while sending. A stall diagnosis wins over a
        // pending retry, which wins over the plain indicator; for example, sending with no stall
        // and a retry set shows only the retry row.
        if (isSending && stallDiagnosis != null) {
            val onStallWait = tenth as () -> Unit
            val onStallAbort = eleventh as () -> Unit
            scope.item(key = "stall") { StallNotice(chatState, onStallWait, onStallAbort) }
        } else if (isSending && retry != null) {
            scope.item(key = "retry") { RetryNotice(chatState) }
        } else if (isSending && messages.isNotEmpty()) {
            // The processing indicator needs at least one message in the messages slot.
            scope.item(key = "processing") { ProcessingIndicator() }
        }

        val queuedMessageContent = fourth as @Composable (Any?) -> Unit
        // Queued messages are drawn by the caller-supplied composable from slot fourth.
        scope.items(chatState.queuedMessages, key = { it.id }) { queued ->
            queuedMessageContent(queued)
        }

        val requestContent = ninth as @Composable (Any?) -> Unit
        val onRequestOnce = thirteenth as (Any?) -> Unit
        val onRequestAlways = fourteenth as (Any?) -> Unit
        val onRequestReject = fifteenth as (Any?) -> Unit
        // Each pending request gets the three decision callbacks from slots thirteenth to
        // fifteenth.
        scope.items(chatState.pendingRequests, key = { it.id }) { request ->
            PendingRequestItem(request, requestContent, onRequestOnce, onRequestAlways, onRequestReject)
        }

        // The typing row depends on isAwaitingResponse, not isSending, and is hidden whenever a
        // stall diagnosis or a retry is pending; it has no key.
        if (chatState.isAwaitingResponse && stallDiagnosis == null && retry == null) {
            scope.item { TypingIndicator() }
        }

        val error = chatState.errorMessage
        if (error != null) {
            val onDismissError = twelfth as () -> Unit
            val onOpenSettings = third as () -> Unit
            val errorHandler = sixteenth as ChatErrorHandler
            // The error row reuses onRetry from slot first alongside the handler and its two
            // callbacks.
            scope.item { ErrorItem(error, errorHandler, onDismissError, onOpenSettings, onRetry) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun renderWorkspaceOverview(scope: LazyListScope) {
        // Overview order: header, key import, targets header, targets, connections, servers
        // header, then servers or an empty notice, then the notice.
        val workspace = state as WorkspaceUiState
        val onBack = first as () -> Unit
        scope.item { WorkspaceHeader(onBack, workspace) }

        val importError = seventh as MutableState<*>
        val coroutineScope = fourth as CoroutineScope
        val launcher = second as d.h_2
        val context = third as Context
        val importPath = fifth as MutableState<*>
        val importProgress = sixth as MutableState<*>
        scope.item {
            KeyImportSection(launcher, context, coroutineScope, importPath, importProgress, importError)
        }
        scope.item { TargetsHeader() }

        val onSelectTarget = eighth as (Any?) -> Unit
        val selectedTarget = ninth as MutableState<*>
        // Targets and connections share one list and one selectedTarget state, so their ids must
        // not collide as keys.
        scope.items(workspace.targets, key = { it.id }) { target ->
            TargetItem(target, workspace, onSelectTarget, selectedTarget)
        }
        scope.items(workspace.connections, key = { it.id }) { connection ->
            ConnectionItem(connection, selectedTarget)
        }

        val busy = flag
        val onAddServer = tenth as () -> Unit
        val onRefresh = eleventh as () -> Unit
        val onClearServers = twelfth as () -> Unit
        scope.item { ServersHeader(busy, onAddServer, workspace, onRefresh, onClearServers) }

        val servers = workspace.servers
        // An empty server list shows a single notice instead of rows and never casts the four
        // server callbacks.
        if (servers.isEmpty()) {
            scope.item { EmptyServersNotice() }
        } else {
            val onSelectServer = thirteenth as (Any?) -> Unit
            val onEditServer = fourteenth as (Any?) -> Unit
            val onDeleteServer = fifteenth as (Any?) -> Unit
            val onToggleServer = sixteenth as (Any?) -> Unit
            scope.items(servers, key = { it.id }) { server ->
                ServerItem(
                    server,
                    workspace,
                    busy,
                    onSelectServer,
                    onEditServer,
                    onDeleteServer,
                    onToggleServer,
                )
            }
        }

        val notice = workspace.notice
        if (notice != null) {
            scope.item { WorkspaceNotice(notice) }
        }
    }
}
