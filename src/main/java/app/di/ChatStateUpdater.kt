/*
 * Packs nine unrelated callbacks into one function object: an integer kind picks the branch, and
 * four untyped captured values are cast to whatever that branch expects. Kind 0 prepares an
 * installed runtime, 1 exports a session, 2 and 3 fill lazy lists, 4 applies one line of streamed
 * JSON output to a shared process registry, 5 to 7 switch or open sessions, and any other kind
 * opens a file node. The kind alone decides the casts, so a caller must place values of the right
 * types in first to fourth and pass an arg of the type that branch expects. Otherwise invoke
 * throws ClassCastException.
 */
package app.di

import android.content.Context
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.agent.status.RateLimitGroup
import app.agent.status.ServerConnection
import app.agent.status.SubscriptionRateLimit
import app.assistant.actions.RouteUrlCodec
import app.chat.ChatUiState
import app.chat.ModelSearchField
import app.chat.ModelSelection
import app.chat.ProviderHeader
import app.chat.SessionState
import app.chat.SessionViewModel
import app.chat.exportFileName
import app.chat.saveExport
import serialization.connection.AgentConfig
import app.files.ChangeListItem
import app.ui.FileChangeList
import app.settings3.FileNodeMapper
import app.input.OpenCodeRuntime
import app.launch.BackgroundTaskRunnable
import app.nav.AppStore
import app.runtime.CustomProviderStore
import app.runtime.InstalledRuntime
import app.runtime.McpProcessRegistry
import app.runtime.Parsed
import app.runtime.ProviderCredentials
import app.runtime.SettledTools
import app.runtime.RuntimeInstaller
import org.koin.core.scope.Scope
import app.runtime.StreamParserState
import app.sessions.SessionListState
import app.support.JsonFields
import app.support.ModelComparator
import app.support.ModelPickerFooter
import app.support.ModelPickerTitle
import app.support.ModelRow
import app.support.PathSegments
import app.support.ProviderDivider
import app.runtime.RuntimeUtils
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID

/**
 * The constructor values are kept untyped. Which of first to fourth is read, and as what type,
 * depends entirely on kind, and the same holds for the argument given to invoke.
 */
class ChatStateUpdater(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val kind: Int,
) : (Any?) -> Unit {

    /**
     * Builds a kind-0 updater by storing credentials, provider store, config and installer as
     * first, second, third and fourth, in that order, which matches the casts in branch 0.
     */
    constructor(
        owner: Scope?,
        credentials: ProviderCredentials,
        providerStore: CustomProviderStore,
        config: AgentConfig,
        startupRunner: RuntimeInstaller,
    ) : this(credentials, providerStore, config, startupRunner, 0)

    /**
     * No cast is checked in advance. The when branch chosen by kind casts arg and the captured
     * values directly.
     */
    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                val installed = arg as InstalledRuntime
                val credentials = first as ProviderCredentials
                val providerStore = second as CustomProviderStore
                val config = third as AgentConfig
                val startupRunner = fourth as RuntimeInstaller
                // Credentials and custom providers are written into the runtime root before the
                // runtime starts, so they are already there when it launches.
                val root = installed.root
                // Each step sits in its own runCatching. A failure is discarded, and the later
                // steps still run.
                runCatching { credentials.writeTo(root) }
                // カスタム provider を rootfs に導入する。
                runCatching { providerStore.installInto(root) }
                // サブドメインの有無で OpenCode の起動方法を切り替える。
                runCatching {
                    // The numeric arguments are passed through as given and are not interpreted
                    // here.
                    val runtime = OpenCodeRuntime(root, 27, ProviderSettingsSupplier(config, 4))
                    val subdomain = config.subdomain()
                    // A non-null, non-blank subdomain starts the runtime at once. Null, "" or "
                    // " takes startDeferred instead.
                    if (subdomain != null && !subdomain.isBlank()) runtime.start() else runtime.startDeferred()
                }
                // ランタイム準備完了のタイミングで、起動コマンドをバックグラウンドのスレッドで実行する。
                runCatching {
                    // The thread is a daemon, so it does not keep the process alive. It is named
                    // so it can be told apart from other threads.
                    val thread = Thread(BackgroundTaskRunnable(startupRunner, 7, installed), "startup-commands")
                    thread.isDaemon = true
                    thread.start()
                }
            }

            1 -> {
                val state = arg as SessionState
                // On API 29 and above, the export is saved directly in a coroutine using the
                // context. On older versions, the state is stored in fourth and the launcher is
                // started with a suggested file name, so the pending state stays reachable after
                // the launcher returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val context = third as Context
                    (first as CoroutineScope).launch { saveExport(state, context) }
                } else {
                    (fourth as MutableState<SessionState?>).value = state
                    val fileName = exportFileName(state)
                    (second as ActivityResultLauncher<String>).launch(fileName)
                }
            }

            // Builds the model picker list in this order: a title, a search field, then a header,
            // model rows and a divider for each provider with matches, and finally a footer.
            2 -> {
                val scope = arg as LazyListScope
                scope.item { ModelPickerTitle() }
                val query = second as MutableState<String>
                scope.item { ModelSearchField(query) }
                for (provider in first as List<OpenCodeProvider>) {
                    // Models whose status is exactly "deprecated" are never shown, whatever the
                    // query.
                    val available = provider.models.values.filter { it.status != "deprecated" }
                    val matching = ArrayList<OpenCodeModel>()
                    for (model in available) {
                        // A blank query keeps every model. Otherwise a model stays only if its
                        // name or id contains the query, ignoring case. For example, "mini"
                        // matches the id "x-mini".
                        if (!query.value.isBlank() &&
                            !model.name.contains(query.value, true) &&
                            !model.id.contains(query.value, true)
                        ) {
                            continue
                        }
                        matching.add(model)
                    }
                    // Sorting happens after filtering, so the comparator only sees models that
                    // will be shown.
                    val models = matching.sortedWith(ModelComparator(1))
                    // A provider with no remaining models adds nothing at all: no header, no rows
                    // and no divider.
                    if (models.isNotEmpty()) {
                        scope.item { ProviderHeader(provider, models) }
                        val selected = third as Set<*>
                        val onSelect = fourth as (OpenCodeProvider, OpenCodeModel) -> Unit
                        // Lazy list keys must be unique, so each key joins the provider id and
                        // model id. The same model id under providers p and q gives "p/m" and
                        // "q/m".
                        scope.items(models, key = { model -> "${provider.id}/${model.id}" }) { model ->
                            ModelRow(provider, model, selected, onSelect)
                        }
                        scope.item { ProviderDivider() }
                    }
                }
                scope.item { ModelPickerFooter() }
            }

            // Adds one change-list item per entry, by index. The value in second is passed through
            // to each item uncast.
            3 -> {
                val scope = arg as LazyListScope
                val entries = first as List<*>
                val expanded = third as MutableState<*>
                val selection = fourth as MutableState<*>
                scope.items(entries.size) { index ->
                    ChangeListItem(entries[index], second, expanded, selection)
                }
            }

            // Handles one line of stream output. It parses the line into a Parsed result, then
            // applies each non-null piece of that result to the registry and the message store.
            4 -> {
                val registry = first as McpProcessRegistry
                val sessionKey = second as String
                val parser = third as StreamParserState
                val modelKey = fourth as String?
                val line = arg as String
                // Blank lines are skipped entirely, so nothing in the registry changes for them.
                if (!line.isBlank()) {
                    // Text that is not valid JSON, or JSON that is not an object, becomes null
                    // here and then a default Parsed.
                    val obj = runCatching { parser.json.parseToJsonElement(line).jsonObject }.getOrNull()
                    val parsed: Parsed = if (obj == null) {
                        Parsed()
                    } else {
                        // The string "type" field picks the parser. Any missing or unknown type
                        // falls through to a default Parsed.
                        when (JsonFields.string(obj, "type")) {
                            "stream_event" -> run {
                                // A missing event or delta ends this case early with a default
                                // Parsed.
                                val event = obj["event"] ?: return@run Parsed()
                                val delta = event.jsonObject["delta"] ?: return@run Parsed()
                                val deltaObj = delta.jsonObject
                                var partType = "text"
                                // The delta text comes from "text", or failing that from
                                // "thinking". If neither is present, no event is produced.
                                val text = JsonFields.string(deltaObj, "text")
                                    ?: JsonFields.string(deltaObj, "thinking")
                                    ?: return@run Parsed()
                                // Consecutive deltas reuse one message id until a successful
                                // result clears it. The first delta creates the id from a fixed
                                // prefix and a random UUID.
                                var messageId = parser.currentMessageId
                                if (messageId == null) {
                                    messageId = "claude-" + UUID.randomUUID()
                                    parser.currentMessageId = messageId
                                }
                                // Only a delta whose type is exactly "thinking_delta" becomes a
                                // reasoning part. Everything else stays text.
                                if (JsonFields.string(deltaObj, "type") == "thinking_delta") {
                                    partType = "reasoning"
                                }
                                // The part id depends only on the message and the part type. For
                                // message "m", every text delta targets "m-text" and every
                                // thinking delta targets "m-reasoning".
                                val partId = "$messageId-$partType"
                                Parsed(
                                    events = listOf(
                                        OpenCodeEvent.MessagePartDelta(parser.sessionId, messageId, partId, partType, text)
                                    )
                                )
                            }

                            "result" -> run {
                                // done is set for every result, whether it succeeded or failed.
                                parser.done = true
                                val sessionId = JsonFields.string(obj, "session_id")
                                // is_error counts only when its primitive content is "true". A
                                // missing field or false counts as no error.
                                val isError = obj["is_error"]?.jsonPrimitive?.contentOrNull == "true"
                                val subtype = JsonFields.string(obj, "subtype")
                                // A successful result has no error flag and a subtype that is
                                // missing or "success". It clears the current message id, so the
                                // next delta starts a new message.
                                if (!isError && (subtype == null || subtype == "success")) {
                                    parser.currentMessageId = null
                                    return@run Parsed(
                                        events = listOf(OpenCodeEvent.SessionIdle(parser.sessionId)),
                                        sessionId = sessionId,
                                        finished = true
                                    )
                                }
                                // The error text comes from the "result" field, then the subtype,
                                // and finally a fixed message.
                                val errorMessage = JsonFields.string(obj, "result")
                                    ?: subtype
                                    ?: "Claude Code reported an error"
                                // 実行中のまま残った tool パートをエラーで閉じる
                                val openTools = parser.openToolParts
                                // openToolParts maps part ids to references holding message ids.
                                // With no open tools, nothing is settled and only the error and
                                // idle events follow.
                                val settled = if (openTools.isEmpty()) {
                                    SettledTools(emptyList(), emptyList())
                                } else {
                                    val openIds = openTools.keys.toSet()
                                    // Grouping by message means each affected message is copied
                                    // once, even when several of its tool parts are open.
                                    val byMessage = openTools.values.groupBy { it.messageId }
                                    val updatedMessages = ArrayList<OpenCodeMessage>()
                                    for ((messageId, refs) in byMessage) {
                                        // A referenced message that is not in parser.messages is
                                        // skipped and produces no update or event.
                                        val message = parser.messages[messageId]
                                        val updated = if (message == null) {
                                            null
                                        } else {
                                            val partIds = refs.mapTo(LinkedHashSet<String?>()) { it.partId }
                                            val parts = message.parts.map { part ->
                                                if (part.id in partIds && part.type == "tool") {
                                                    val state = part.state ?: emptyMap()
                                                    part.copy(
                                                        state = state + mapOf(
                                                            "status" to JsonPrimitive("error"),
                                                            "error" to JsonPrimitive(errorMessage)
                                                        )
                                                    )
                                                } else {
                                                    part
                                                }
                                            }
                                            val copy = message.copy(parts = parts)
                                            // The copy replaces the stored message, so later
                                            // lookups see the error state.
                                            parser.messages[messageId] = copy
                                            copy
                                        }
                                        if (updated != null) {
                                            updatedMessages.add(updated)
                                        }
                                    }
                                    val events = ArrayList<OpenCodeEvent>()
                                    for (message in updatedMessages) {
                                        // Events are emitted only for tool parts whose id was
                                        // open, not for other tool parts in the same message.
                                        val toolParts = message.parts.filter { part ->
                                            val id = part.id
                                            part.type == "tool" && id != null && openIds.contains(id)
                                        }
                                        events.addAll(toolParts.map { OpenCodeEvent.MessagePartUpdated(it) })
                                    }
                                    // Clearing the open parts stops a later result from settling
                                    // them a second time.
                                    openTools.clear()
                                    SettledTools(updatedMessages, events)
                                }
                                // Events go out in this order: updated tool parts, then the
                                // session error, then idle.
                                val events = settled.events +
                                    OpenCodeEvent.SessionError(parser.sessionId, errorMessage) +
                                    OpenCodeEvent.SessionIdle(parser.sessionId)
                                Parsed(
                                    events = events,
                                    messages = settled.messages,
                                    sessionId = sessionId,
                                    finished = true,
                                    error = errorMessage
                                )
                            }

                            "system" -> Parsed(
                                sessionId = JsonFields.string(obj, "session_id"),
                                model = JsonFields.string(obj, "model"),
                                slashCommands = JsonFields.stringList(obj, "slash_commands"),
                                skills = JsonFields.stringList(obj, "skills")
                            )

                            "user" -> parser.parseMessage(obj, "user")

                            "rate_limit_event" -> {
                                // now becomes fetchedAt for the usage snapshot built from this
                                // event.
                                val now = System.currentTimeMillis()
                                val info = obj["rate_limit_info"] as? JsonObject
                                val usage = if (info != null) {
                                    // The preferred format carries separate five_hour and
                                    // seven_day windows under unifiedWindows.
                                    val windows = info["unifiedWindows"] as? JsonObject
                                    var fiveHour = RuntimeUtils.parseRateLimitWindow(windows?.get("five_hour") as? JsonObject)
                                    var sevenDay = RuntimeUtils.parseRateLimitWindow(windows?.get("seven_day") as? JsonObject)
                                    // If neither window parses, the whole info object is tried as
                                    // one single window.
                                    if (fiveHour == null && sevenDay == null) {
                                        // 単一ウィンドウ形式は rateLimitType で振り分ける
                                        val single = RuntimeUtils.parseRateLimitWindow(info)
                                        if (single != null) {
                                            // The lowercased rateLimitType picks the slot.
                                            // Anything containing "seven", "week" or "7d" goes to
                                            // sevenDay. Anything else, including a missing type,
                                            // goes to fiveHour. For example, "SEVEN_DAY" goes to
                                            // sevenDay and "five_hour" goes to fiveHour.
                                            val limitType = (info["rateLimitType"] as? JsonPrimitive)
                                                ?.contentOrNull
                                                ?.lowercase()
                                                ?: ""
                                            if (!limitType.contains("seven") &&
                                                !limitType.contains("week") &&
                                                !limitType.contains("7d")
                                            ) {
                                                fiveHour = single
                                            } else {
                                                sevenDay = single
                                            }
                                        }
                                    }
                                    // A snapshot is built only when at least one window exists. It
                                    // holds one group with a fixed provider label and no plan.
                                    if (fiveHour != null || sevenDay != null) {
                                        SubscriptionRateLimit(listOf(RateLimitGroup("claude", null, fiveHour, sevenDay)), now)
                                    } else {
                                        null
                                    }
                                } else {
                                    null
                                }
                                // A rate-limit event carries nothing but usage, so the later steps
                                // only update the usage state.
                                Parsed(usage = usage)
                            }

                            "assistant" -> parser.parseMessage(obj, "assistant")

                            else -> Parsed()
                        }
                    }

                    // Everything below runs for every parsed line, including the default Parsed
                    // produced for unparsable input.
                    val sessionId = parsed.sessionId
                    if (sessionId != null) {
                        synchronized(registry) {
                            // The session id is saved only when it changes for this session key,
                            // which avoids rewriting storage on every line.
                            if (registry.sessionIds[sessionKey] != sessionId) {
                                registry.sessionIds[sessionKey] = sessionId
                                registry.saveSessionIds()
                            }
                        }
                    }
                    // The last model is recorded only when a model key was given and this line
                    // named a model.
                    if (modelKey != null) {
                        val model = parsed.model
                        if (model != null) synchronized(registry) {
                            val lastModels = registry.lastModels
                            if (lastModels.value[modelKey] != model) {
                                // A new map is assigned instead of the old one being mutated, so
                                // the value itself changes.
                                val updated = lastModels.value + (modelKey to model)
                                lastModels.value = updated
                                val file = registry.lastModelsFile
                                // A failure while writing the file is swallowed, and the in-memory
                                // value keeps the update. The "@cliVersion" entry, or "" when the
                                // version is unknown, is added only to the written file.
                                runCatching {
                                    file.parentFile?.mkdirs()
                                    val cliVersion = registry.cliVersion() ?: ""
                                    val withVersion = updated + ("@cliVersion" to cliVersion)
                                    file.writeText(
                                        registry.json.encodeToString(
                                            MapSerializer(String.serializer(), String.serializer()),
                                            withVersion
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // Tools are stored per session key. Slash commands and skills below are global
                    // and replaced wholesale.
                    val tools = parsed.tools
                    if (tools != null) {
                        synchronized(registry) {
                            registry.sessionTools[sessionKey] = tools
                        }
                    }
                    val slashCommands = parsed.slashCommands
                    if (slashCommands != null) {
                        synchronized(registry) {
                            registry.slashCommands = slashCommands
                        }
                    }
                    val skills = parsed.skills
                    if (skills != null) {
                        synchronized(registry) {
                            registry.skills = skills
                        }
                    }
                    // Only the first group is merged. Any field missing from the new group keeps
                    // the previous one. Previous fiveHour A and sevenDay B, plus new fiveHour C
                    // with no sevenDay, gives C and B.
                    var usage = parsed.usage
                    if (usage != null) {
                        val usageFlow = registry.usage
                        // 新しいイベントに無い値は直前の値を引き継ぐ
                        val previous = usageFlow.value?.groups?.firstOrNull()
                        if (previous != null) {
                            val latest = usage.groups.firstOrNull()
                            if (latest != null) {
                                val merged = RateLimitGroup(
                                    latest.provider,
                                    latest.plan ?: previous.plan,
                                    latest.fiveHour ?: previous.fiveHour,
                                    latest.sevenDay ?: previous.sevenDay
                                )
                                usage = SubscriptionRateLimit(listOf(merged), usage.fetchedAt)
                            }
                        }
                        usageFlow.value = usage
                    }
                    // Messages are upserted before any events are emitted, and finishTurn runs
                    // last.
                    for (message in parsed.messages) {
                        registry.messageStore.upsert(sessionKey, message)
                    }
                    val events = registry.events
                    for (event in parsed.events) {
                        // tryEmit never suspends, and its result is ignored.
                        events.tryEmit(event)
                    }
                    if (parsed.finished) {
                        // finished is set only by a result line, whether it succeeded or failed.
                        registry.messageStore.finishTurn()
                    }
                }
            }

            // Builds a handover summary of the visible chat, stores it with the target id in
            // third, sets fourth to false, and then switches the connection to that target.
            5 -> {
                val targetRuntimeId = arg as String
                val messages = (second as State<ChatUiState>).value.messages
                val list = ArrayList<String>()
                for (msg in messages) {
                    // Messages with empty trimmed text are left out. The others are prefixed
                    // "User: " or "Assistant: ".
                    val text = msg.text.trim()
                    val line = if (text.isEmpty()) null else
                        (if (msg.isUser) "User" else "Assistant") + ": " + text
                    if (line != null) list.add(line)
                }
                // With no usable lines, the summary is the header sentence alone.
                val summary = if (list.isEmpty()) {
                    "Below is a summary of a conversation handed over from another session." +
                        " Continue from where it left off."
                } else {
                    // 末尾（最新）から優先して収め、先頭側を省略する。最大6000文字。
                    val budget = 6000
                    // parts is filled from the newest line backwards with addFirst, so the kept
                    // lines stay in chronological order.
                    val parts = ArrayDeque<String>()
                    // The running total starts at 105, not 0, before any lines count.
                    var used = 100 + 5
                    for (line in list.asReversed()) {
                        // Each line also counts the two characters of the "\n\n" separator.
                        val len = line.length + 2
                        // The newest line is always kept, even if it exceeds the budget alone.
                        // Lines of 3000, 2000 and 1000 characters, oldest first, reach 1107 and
                        // then 3109. The 3000-character line would make 6111, so only the two
                        // newest are kept.
                        if (!parts.isEmpty() && used + len > budget) break
                        parts.addFirst(line)
                        used += len
                    }
                    "Below is a summary of a conversation handed over from another session." +
                        " Continue from where it left off.\n\n" +
                        parts.joinToString("\n\n")
                }
                (third as MutableState<Pair<String, String>?>).value = targetRuntimeId to summary
                (fourth as MutableState<Boolean>).value = false
                (first as AndCodeApplication).runtimeSessions().selectConnection(targetRuntimeId)
            }

            // Switches to another connection. Choosing the current one does nothing.
            6 -> {
                val id = arg as String
                val current = (third as State<ServerConnection?>).value
                // 同じセッションは触らない
                if (id != current?.id()) {
                    // If the chat has messages, the id goes to the callback in first. An empty
                    // chat switches directly through the application.
                    if ((fourth as State<ChatUiState>).value.messages.isNotEmpty()) {
                        (first as (String) -> Unit)(id)
                    } else {
                        (second as AndCodeApplication).runtimeSessions().selectConnection(id)
                    }
                }
            }

            // Opens a child session. The store is told to open it and fourth is cleared before the
            // view model switches.
            7 -> {
                val childSessionId = arg as String
                // 開くセッションをセッション一覧から逆引きする
                val session: OpenCodeSession? = (third as State<SessionListState>).value.sessions
                    .firstOrNull { it.id == childSessionId }
                (first as AndCodeApplication).sessionStore().open(childSessionId)
                (fourth as MutableState<Any?>).value = null
                // If the session is not in the loaded list, its id is used as the title.
                val title = session?.title ?: childSessionId
                val viewModel = second as SessionViewModel
                val state = viewModel.uiState.value
                val modelId = state.modelId
                // The current model choice carries over only when a model id is set. Otherwise the
                // session opens with no selection.
                val selection = if (modelId != null) ModelSelection(modelId, state.providerId) else null
                viewModel.openSession(childSessionId, title, selection)
            }

            else -> {
                val node = arg as OpenCodeFileNode
                // Directories are opened in the file mapper by splitting their absolute path into
                // segments.
                if (node.type == "directory") {
                    val files = first as FileNodeMapper
                    if (node.type == "directory") {
                        files.open(PathSegments.split(node.absolute))
                    }
                } else {
                    // Any other node opens as a URL built from the connection id, the change
                    // list's directory and the node path.
                    val url = RouteUrlCodec.fileUrl(
                        (third as ServerConnection).id(),
                        (fourth as State<FileChangeList>).value.directory,
                        node.path
                    )
                    (second as AppStore).openUrl(url)
                }
            }
        }
    }
}
