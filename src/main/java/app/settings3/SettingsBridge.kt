/*
 * Polls a directory of JSON request files written by agents, runs each one as a settings or
 * MCP-server operation, and writes a JSON response file under the same id. processPendingRequests
 * is the entry point: it parses each request, rejects malformed or expired ones, dispatches the
 * rest through handleOperation, then deletes the request and writes the answer through
 * writeJsonAtomically before clearing old files. Setting writes go through applySettings, which
 * converts and checks every value before the first write. MCP operations read and rewrite each
 * provider's config files through McpConfigStore. Every response is either {ok: true, data: {...}}
 * or {ok: false, error}, stamped with the pass time under "at".
 */
package app.settings3

import app.runtime.McpConfigStore
import app.runtime.McpServerSpec
import app.settings2.AgentSettingDescriptor
import app.settings2.SettingType
import app.settings2.SettingsRegistry
import app.settings2.SettingsRepository
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.math.round

/**
 * Handles settings-bridge requests.
 *
 * Reads the `.and-code/settings-bridge/pending/<id>.json` requests and
 * answers each with a `responses/<id>.json`.
 */
class SettingsBridge internal constructor(
    runtimeBindings: File,
    private val settings: SettingsRepository,
    private val mcpRegistry: McpConfigStore,
) {
    /**
     * Both the pending and responses directories live under this path. When it does not exist,
     * processPendingRequests does nothing at all, so neither subdirectory is ever created.
     */
    private val bridgeDir = File(runtimeBindings, ".and-code/settings-bridge")
    val intervalMillis = 800L

    /**
     * Handle every pending request, then delete stale request and response files.
     */
    fun processPendingRequests() {
        if (!bridgeDir.isDirectory) return
        val pendingDir = File(bridgeDir, "pending")
        val responsesDir = File(bridgeDir, "responses")
        // One timestamp serves the whole pass. It drives the expiry check, is stamped into every
        // response as "at", and is compared against file ages during cleanup.
        val now = clock()
        // Only files ending in .json count as requests, so leftover .json.tmp files are skipped.
        // Requests run oldest first by modification time. listFiles gives null when pending is
        // missing, and the safe calls then skip the loop.
        pendingDir.listFiles()
            ?.filter { it.extension == "json" }
            ?.sortedBy { it.lastModified() }
            ?.forEach { requestFile ->
                val requestId = requestFile.nameWithoutExtension
                // An unreadable file or text that is not a JSON object becomes null instead of
                // ending the pass.
                val request = runCatching { JSONObject(requestFile.readText()) }.getOrNull()
                if (request == null) {
                    // The bad request is deleted before it is answered, so the next pass does not
                    // retry it.
                    requestFile.delete()
                    writeJsonAtomically(
                        responsesDir,
                        requestId,
                        errorResponse("Malformed request"),
                        now
                    )
                    return@forEach
                }
                // createdAtMs is optional; a missing or non-positive value skips the age check.
                // Example: with createdAt 1_000_000 and now 1_096_000 the age is 96_000, over
                // 95_000, so the request expires; at now 1_095_000 the age is exactly 95_000 and
                // it is handled.
                val createdAt = request.optLong("createdAtMs", 0L)
                if (createdAt > 0 && now - createdAt > 95_000L) {
                    requestFile.delete()
                    writeJsonAtomically(
                        responsesDir,
                        requestId,
                        errorResponse("Request expired before the AndCode app could handle it"),
                        now
                    )
                    return@forEach
                }
                // Any exception from an operation, including the require failures in the MCP
                // handlers, becomes an error response. One failing request therefore does not stop
                // the rest. When the exception has no message, its class name is used.
                val response = try {
                    handleOperation(request)
                } catch (exception: Exception) {
                    errorResponse(exception.message ?: exception::class.simpleName)
                }
                // The request is removed before its response is written, so each request id gets
                // at most one answer.
                requestFile.delete()
                writeJsonAtomically(responsesDir, requestId, response, now)
            }
        // Cleanup runs after handling. It removes request, response and temp files older than
        // staleFileAgeMs, including responses nobody collected.
        deleteStaleFiles(pendingDir, now)
        deleteStaleFiles(responsesDir, now)
    }

    // ── operations ──────────────────────────────────────────────────

    private fun handleOperation(request: JSONObject): JSONObject {
        // A missing args object becomes empty, so operations that need a key fail with "key is
        // required" from getRequiredString.
        val args = request.optJSONObject("args") ?: JSONObject()
        // updateList edits a list setting by difference. Example: current [a, b, c], remove ["
        // b"], add [c, d]. The filter gives [a, c], adding gives [a, c, c, d], and distinct gives
        // [a, c, d]. Removals match by trimmed text; added items are trimmed and validated later
        // in applySettings.
        if (request.optString("op", "") == "updateList") {
            val descriptor = SettingsRegistry.findDescriptor(args.getRequiredString("key"))
            // Only STRING_LIST settings can be edited this way; every other type must go through
            // set.
            if (descriptor.type != SettingType.STRING_LIST) {
                throw IllegalArgumentException(
                    "${descriptor.key} is not a list setting; use settings_set"
                )
            }
            val add = args.getOptionalStringList("add").orEmpty()
            val remove = args.getOptionalStringList("remove").orEmpty()
            // At least one of add and remove must hold an item. Both absent, or both empty arrays,
            // is an error.
            if (add.isEmpty() && remove.isEmpty()) {
                throw IllegalArgumentException("provide add and/or remove")
            }
            val removeSet = remove.mapTo(mutableSetOf()) { it.trim() }
            @Suppress("UNCHECKED_CAST")
            val current = descriptor.read(settings.currentState()) as Collection<String>
            val merged = (current.filter { it !in removeSet } + add).distinct()
            return applySettings(listOf(descriptor to merged))
        }
        // A missing op reads as the empty string and falls into the unknown-operation error.
        return when (request.optString("op", "")) {
            "get" -> {
                val descriptor = SettingsRegistry.findDescriptor(args.getRequiredString("key"))
                // get only reads; it describes the setting against the current state.
                okResponse("setting" to SettingsRegistry.describe(descriptor, settings.currentState()))
            }
            "set" -> {
                val descriptor = SettingsRegistry.findDescriptor(args.getRequiredString("key"))
                // has, not hasValue, is used here so an explicit JSON null is accepted.
                // applySettings then clears nullable settings and rejects null for the rest.
                if (!args.has("value")) throw IllegalArgumentException(
                    "value is required (use null to clear a nullable setting)"
                )
                applySettings(listOf(descriptor to args.get("value")))
            }
            "list" -> {
                // category is optional; null lists every descriptor. A category not in the
                // registry is an error.
                val category = args.getOptionalString("category")
                if (category != null && category !in SettingsRegistry.categories) {
                    throw IllegalArgumentException(
                        "unknown category: $category (one of ${SettingsRegistry.categories.joinToString()})"
                    )
                }
                val state = settings.currentState()
                val settingsArray = JSONArray()
                SettingsRegistry.descriptors
                    .filter { category == null || it.category == category }
                    .forEach { settingsArray.put(SettingsRegistry.describe(it, state)) }
                okResponse(
                    "settings" to settingsArray,
                    "categories" to JSONArray(SettingsRegistry.categories)
                )
            }
            "setMany" -> {
                val values = args.optJSONObject("values")
                    ?: throw IllegalArgumentException("values must be an object of key: value")
                // An empty values object is rejected rather than returning an empty applied list.
                if (values.length() <= 0) throw IllegalArgumentException("values is empty")
                // Every key is resolved to a descriptor before applySettings runs. All of them are
                // then checked together, and no value is written until every one passes.
                val changes = values.keys().asSequence().toSet().map { key ->
                    SettingsRegistry.findDescriptor(key) to values.get(key)
                }
                applySettings(changes)
            }
            "reset" -> {
                val descriptor = SettingsRegistry.findDescriptor(args.getRequiredString("key"))
                // reset writes the registry default through the same checks as set. Protected
                // settings therefore cannot be reset either, and a default must itself pass type
                // and range checks.
                applySettings(listOf(descriptor to SettingsRegistry.defaultValue(descriptor)))
            }
            "mcpList" -> mcpList()
            "mcpAdd" -> mcpAdd(args)
            "mcpRemove" -> mcpRemove(args)
            else -> throw IllegalArgumentException(
                "unknown operation: ${request.optString("op", "")}"
            )
        }
    }

    /**
     * Settings values arrive from agents as untyped JSON. Every value is
     * resolved, typed and range-checked first; the values are then written
     * in order and the resulting state of each setting is returned.
     */
    private fun applySettings(changes: List<Pair<AgentSettingDescriptor, Any?>>): JSONObject {
        // Phase one converts and checks every value without writing anything. A non-null
        // protectedReason marks the setting read-only for agents and fails the whole batch. Kotlin
        // null and JSONObject.NULL both count as null.
        val normalized = changes.map { (descriptor, raw) ->
            descriptor.protectedReason?.let { reason ->
                throw IllegalArgumentException(
                    "${descriptor.key} is read-only for agents. $reason"
                )
            }
            val value = if (raw == null || raw == JSONObject.NULL) {
                if (!descriptor.nullable) {
                    throw IllegalArgumentException(
                        "${descriptor.key} cannot be null (settings_reset restores the default)"
                    )
                }
                null
            } else {
                // Each branch turns the raw JSON value into the exact Kotlin type that the
                // phase-two casts expect: Boolean, Int, Float, String or List<String>.
                when (descriptor.type) {
                    SettingType.BOOLEAN -> when {
                        raw is Boolean -> raw
                        // Booleans accept a JSON boolean or the strings "true" and "false" in any
                        // case. Values such as 1 or "yes" are rejected.
                        raw is String && raw.equals("true", true) -> true
                        raw is String && raw.equals("false", true) -> false
                        else -> throw IllegalArgumentException("${descriptor.key} must be true or false")
                    }
                    SettingType.INTEGER -> {
                        val number = SettingsRegistry.toNumber(descriptor, raw)
                        // A value is whole only if it equals its own rounding: 12.0 passes and
                        // becomes 12, while 12.5 does not. The range check runs on the Double
                        // before the conversion to Int.
                        if (number != round(number)) {
                            throw IllegalArgumentException("${descriptor.key} must be a whole number")
                        }
                        SettingsRegistry.checkRange(descriptor, number)
                        number.toInt()
                    }
                    SettingType.NUMBER -> {
                        val number = SettingsRegistry.toNumber(descriptor, raw)
                        SettingsRegistry.checkRange(descriptor, number)
                        // NUMBER values are range-checked as Double, then stored as Float.
                        number.toFloat()
                    }
                    SettingType.STRING -> {
                        if (raw !is String) throw IllegalArgumentException(
                            "${descriptor.key} must be a string"
                        )
                        // Strings are trimmed first. An empty result clears a nullable setting. A
                        // non-nullable setting stores the empty string, and validate only sees
                        // non-empty text.
                        val value = raw.trim()
                        if (value.isEmpty() && descriptor.nullable) null else {
                            if (value.isNotEmpty()) SettingsRegistry.validate(descriptor, value)
                            value
                        }
                    }
                    SettingType.ENUM -> {
                        // A value that is not a string becomes "". After trimming, the value must
                        // match an option exactly, including case.
                        val value = (raw as? String)?.trim().orEmpty()
                        if (value !in descriptor.options) {
                            throw IllegalArgumentException(
                                "${descriptor.key} must be one of: ${descriptor.options.joinToString(", ")}"
                            )
                        }
                        value
                    }
                    SettingType.STRING_LIST -> {
                        // A JSONArray comes from set or setMany; a Collection comes from
                        // updateList, which passes a Kotlin List.
                        val values = when (raw) {
                            is JSONArray -> (0 until raw.length()).map { raw.opt(it) }
                            is Collection<*> -> raw.toList()
                            else -> throw IllegalArgumentException(
                                "${descriptor.key} must be an array of strings"
                            )
                        }
                        // Each item is trimmed, must be a non-empty string, and is validated.
                        // Duplicates are dropped after trimming, so ["a", " a ", "b"] becomes [a,
                        // b].
                        values.map {
                            val value = (it as? String)?.trim()
                            if (value.isNullOrEmpty()) {
                                throw IllegalArgumentException(
                                    "${descriptor.key} items must be non-empty strings"
                                )
                            }
                            SettingsRegistry.validate(descriptor, value)
                            value
                        }.distinct()
                    }
                }
            }
            descriptor to value
        }

        // Phase two writes the values in request order, choosing a store call by key. A key with
        // no branch here throws at that point, after earlier entries in the batch have already
        // been written. A descriptor agents may write therefore also needs a branch in this list.
        normalized.forEach { (descriptor, value) ->
            when (descriptor.key) {
                "autoArchiveMaxSessions" ->
                    settings.store.setAutoArchiveMaxSessions(value as Int)
                "autoArchiveMaxSessionsEnabled" ->
                    settings.store.setAutoArchiveMaxSessionsEnabled(value as Boolean)
                "autoArchiveStaleDays" ->
                    settings.store.setAutoArchiveStaleDays(value as Int)
                "autoArchiveStaleEnabled" ->
                    settings.store.setAutoArchiveStaleEnabled(value as Boolean)
                "autoExpandReasoning" -> settings.store.setAutoExpandReasoning(value as Boolean)
                "codeFontSize" -> settings.store.setCodeFontSize(value as Int)
                "codexFastMode" -> settings.store.setCodexFastMode(value as Boolean?)
                "continuousConversation" ->
                    settings.store.setContinuousConversation(value as Boolean)
                "enterToSend" -> settings.store.setEnterToSend(value as Boolean)
                "language" -> settings.store.setLanguage(value as String)
                "liveTranscriptEnabled" -> {
                    // This setting has no store setter in this list. The shared preference is
                    // written directly, and the store's _settings flow is updated with a copy, so
                    // the saved value and the in-memory value both change.
                    val enabled = value as Boolean
                    settings.store.config.sharedPreferences.edit()
                        .putBoolean("live_transcript_enabled", enabled)
                        .apply()
                    settings.store._settings.update { it.copy(liveTranscriptEnabled = enabled) }
                }
                "localRuntimeIdleStopEnabled" -> settings.store.setLocalRuntimeIdleStopEnabled(value as Boolean)
                "selectedAgent" -> settings.store.setSelectedAgent(value as String?)
                "selectedModel" -> {
                    // The model string is split at its first '/'. "openai/gpt-4o/mini" gives
                    // ("openai", "gpt-4o/mini"). With no slash, both parts are the whole string:
                    // "local" gives ("local", "local"). Null clears both.
                    val model = value as String?
                    if (model == null) settings.store.setSelectedModel(null, null) else {
                        settings.store.setSelectedModel(
                            model.substringBefore('/', model),
                            model.substringAfter('/', model)
                        )
                    }
                }
                "sendBehavior" -> settings.store.setSendBehavior(value as String)
                "syntaxTheme" -> settings.store.setSyntaxTheme(value as String)
                "theme" -> settings.store.setTheme(value as String)
                "toolCallDetailLevel" -> settings.store.setToolCallDetailLevel(value as String)
                "ttsAndroidEngine" -> settings.store.setTtsAndroidEngine(value as String?)
                "ttsBargeInEnabled" -> settings.store.setTtsBargeInEnabled(value as Boolean)
                "ttsElevenLabsApiKey" -> settings.store.setTtsElevenLabsApiKey(value as String)
                "ttsElevenLabsModel" -> settings.store.setTtsElevenLabsModel(value as String)
                "ttsElevenLabsVoiceId" -> settings.store.setTtsElevenLabsVoiceId(value as String)
                "ttsEnabled" -> settings.store.setTtsEnabled(value as Boolean)
                "ttsOpenAiApiKey" -> settings.store.setTtsOpenAiApiKey(value as String)
                "ttsOpenAiModel" -> settings.store.setTtsOpenAiModel(value as String)
                "ttsOpenAiVoice" -> settings.store.setTtsOpenAiVoice(value as String)
                "ttsPitch" -> settings.store.setTtsPitch(value as Float)
                "ttsProvider" -> settings.store.setTtsProvider(value as String)
                "ttsSpeechRate" -> settings.store.setTtsSpeechRate(value as Float)
                "uiFontSize" -> settings.store.setUiFontSize(value as Int)
                "wakeWordModelLanguage" -> settings.store.setWakeWordModelLanguage(value as String?)
                "wakeWordPhrase" -> settings.store.setWakeWordPhrase(value as String)
                "wakeWordSensitivity" -> settings.store.setWakeWordSensitivity(value as Float)
                // Syncs the current key set with the requested list through the toggle action.
                "favoriteModelKeys" -> SettingsRepository.syncToggles(
                    settings.currentState().favoriteModelKeys,
                    value as List<String>,
                    settings.store::toggleFavoriteModel
                )
                "hiddenModelKeys" -> SettingsRepository.syncToggles(
                    settings.currentState().hiddenModelKeys,
                    value as List<String>,
                    settings.store::toggleHiddenModel
                )
                "pinnedSessionIds" -> {
                    // Only the difference is applied. With current {a, b} and desired [b, c], c is
                    // pinned and a is unpinned. An empty difference skips that call.
                    val desired = (value as List<String>).toSet()
                    val current = settings.currentState().pinnedSessionIds
                    (desired - current).takeIf { it.isNotEmpty() }
                        ?.let { settings.store.updatePinnedSessions(it, true) }
                    (current - desired).takeIf { it.isNotEmpty() }
                        ?.let { settings.store.updatePinnedSessions(it, false) }
                }
                else -> throw IllegalArgumentException(
                    "setting ${descriptor.key} cannot be written by agents"
                )
            }
        }

        // State is read again after every write, so applied reports each setting's stored value,
        // in request order.
        val state = settings.currentState()
        val applied = JSONArray().apply {
            normalized.forEach { (descriptor, _) ->
                put(SettingsRegistry.describe(descriptor, state))
            }
        }
        return okResponse("applied" to applied)
    }

    // ── AndCode-managed MCP servers ─────────────────────────────────

    private fun mcpList(): JSONObject {
        // One entry per server name is kept across every provider and config file. The linked map
        // keeps the order in which names first appear.
        val merged = linkedMapOf<String, JSONObject>()
        // A config file for which readServers returns null is skipped without error.
        McpConfigStore.providerIds.forEach { provider ->
            mcpRegistry.configFilesFor(provider).forEach configFile@{ file ->
                val servers = McpConfigStore.readServers(file, provider) ?: return@configFile
                // Names are sorted within each file; the overall order still follows first
                // appearance across providers.
                servers.keys().asSequence().toSet().sorted().forEach { name ->
                    val spec = servers.optJSONObject(name) ?: return@forEach
                    // The first sighting creates the entry. Later files reuse it and overwrite
                    // kind, url, command, envKeys and enabledInOpenCode with their own values.
                    val entry = merged.getOrPut(name) {
                        JSONObject().put("name", name)
                            .put("builtIn", name in McpConfigStore.bundledServers)
                            .put("agents", JSONArray())
                    }
                    val agents = entry.getJSONArray("agents")
                    // A provider is listed once per server, even when it has several config files
                    // defining that server.
                    val known = (0 until agents.length()).any { agents.getString(it) == provider }
                    if (!known) agents.put(provider)
                    // A remote server is recognised by "url" (the OpenCode and Claude shape) or
                    // "serverUrl" (the shape save writes for other providers).
                    val serverUrl = spec.optString("url", "")
                        .ifEmpty { spec.optString("serverUrl", "") }
                    if (serverUrl.isNotEmpty()) {
                        entry.put("kind", "remote").put("url", serverUrl)
                    } else {
                        // The command is either an array (the OpenCode shape) or a string followed
                        // by the args array. Example: {command: "npx", args: ["-y", "srv"]} gives
                        // ["npx", "-y", "srv"]. When command is an array, args is ignored.
                        val argv = (spec.opt("command") as? JSONArray)
                            ?.let { array -> (0 until array.length()).map(array::getString) }
                            ?: listOf(spec.optString("command", ""))
                                .plus(
                                    spec.optJSONArray("args")
                                        ?.let { array -> (0 until array.length()).map(array::getString) }
                                        .orEmpty()
                                )
                        entry.put("kind", "stdio").put("command", JSONArray(argv))
                    }
                    // Only the env keys are reported, never their values.
                    val envKeys = (spec.optJSONObject("env") ?: spec.optJSONObject("environment"))
                        ?.keys()?.asSequence()?.toSet().orEmpty()
                    // Keys are taken from "env" or, failing that, OpenCode's "environment". They
                    // are sorted, and the entry is omitted when there are none.
                    if (envKeys.isNotEmpty()) entry.put("envKeys", JSONArray(envKeys.sorted()))
                    // Only OpenCode entries carry an enabled flag, and it is reported only when
                    // the entry has one.
                    if (provider == "opencode" && spec.has("enabled")) {
                        entry.put("enabledInOpenCode", spec.optBoolean("enabled", true))
                    }
                }
            }
        }
        // builtIn lists every bundled server name, sorted, whether or not any config file contains
        // it.
        return okResponse(
            "servers" to JSONArray(merged.values.toList()),
            "builtIn" to JSONArray(McpConfigStore.bundledServers.sorted())
        )
    }

    /**
     * Arguments are parsed into a spec before validation. Each require throws
     * IllegalArgumentException, which processPendingRequests turns into an error response, before
     * any file is touched.
     */
    private fun mcpAdd(args: JSONObject): JSONObject {
        val command = args.getOptionalStringList("command")
        val name = args.getRequiredString("name")
        val url = args.getOptionalString("url")
        val env = args.getOptionalStringMap("env")
        val headers = args.getOptionalStringMap("headers")
        // agents defaults to every known provider; duplicates collapse in the set.
        val agents = args.getOptionalStringList("agents")?.toSet()
            ?: McpConfigStore.knownProviders
        val spec = McpServerSpec(
            name = name,
            command = command,
            url = url,
            env = env,
            headers = headers,
            agents = agents,
        )
        require(McpConfigStore.serverNamePattern.matches(name)) {
            "name must be 1-64 letters, digits, '-' or '_'"
        }
        require(name !in McpConfigStore.bundledServers) {
            "$name is a built-in AndCode server and cannot be replaced"
        }
        // Exactly one of command and url must be given; both or neither is rejected.
        require((command != null) != (url != null)) {
            "provide exactly one of command (local server) or url (remote server)"
        }
        if (command != null) {
            // The non-empty check matters because save takes command.first() as the executable for
            // non-OpenCode providers.
            require(command.isNotEmpty() && command.none { it.isBlank() }) {
                "command must be a non-empty list of non-blank arguments"
            }
        } else {
            val remoteUrl = url.orEmpty()
            require(remoteUrl.startsWith("http://") || remoteUrl.startsWith("https://")) {
                "url must be http(s)"
            }
        }
        // Checking against knownProviders keeps the target list below from silently dropping
        // unknown names.
        require(spec.agents.isNotEmpty() && spec.agents.all { it in McpConfigStore.knownProviders }) {
            "agents must be a subset of ${McpConfigStore.providerIds.joinToString()}"
        }
        // Targets follow providerIds order, and a provider may contribute several config files.
        val targets = McpConfigStore.providerIds.filter { it in spec.agents }.flatMap { provider ->
            mcpRegistry.configFilesFor(provider).map { provider to it }
        }
        // Every target config is read (or created) before any of them is written.
        targets.forEach { McpConfigStore.readOrCreateConfig(it.second) }
        // save replaces any existing entry of the same name, so adding a name that already exists
        // updates that server.
        targets.forEach { (provider, file) ->
            McpConfigStore.updateConfig(file) { mcpRegistry.save(this, provider, spec) }
        }
        return okResponse(
            "name" to spec.name,
            "agents" to JSONArray(spec.agents.sorted()),
            "note" to "MCP changes apply the next time each agent starts a session."
        )
    }

    /**
     * Only files that currently contain the server are rewritten. configFilesChanged counts those
     * files, and zero is a normal result, not an error.
     */
    private fun mcpRemove(args: JSONObject): JSONObject {
        val name = args.getRequiredString("name")
        val agents = args.getOptionalStringList("agents")?.toSet()
            ?: McpConfigStore.knownProviders
        // Built-in servers are refused before the agent list is checked.
        if (name in McpConfigStore.bundledServers) {
            throw IllegalArgumentException("$name is a built-in AndCode server and cannot be removed")
        }
        require(agents.isNotEmpty() && agents.all { it in McpConfigStore.knownProviders }) {
            "agents must be a subset of ${McpConfigStore.providerIds.joinToString()}"
        }
        var changed = 0
        McpConfigStore.providerIds.filter { it in agents }.forEach { provider ->
            mcpRegistry.configFilesFor(provider).forEach { file ->
                if (McpConfigStore.readServers(file, provider)?.has(name) == true) {
                    McpConfigStore.updateConfig(file) { mcpRegistry.remove(this, provider, name) }
                    changed++
                }
            }
        }
        return okResponse(
            "name" to name,
            "configFilesChanged" to changed,
            "note" to "MCP changes apply the next time each agent starts a session."
        )
    }

    /**
     * Writes [spec] into [config] in the provider's own format: OpenCode takes
     * `{type: local|remote, command: [...], environment, url, headers, enabled}`, Claude and
     * Antigravity take `{command, args, env}` for a local server and a URL entry (`url` with
     * `type: http` for Claude, `serverUrl` for Antigravity) with `headers` for a remote one.
     */
    private fun McpConfigStore.save(config: JSONObject, providerId: String, spec: McpServerSpec) {
        // Each provider keeps its servers under its own top-level key. When that object is
        // missing, a new one is created and put back into config at the end.
        val key = McpConfigStore.serversKey(providerId)
        val servers = config.optJSONObject(key) ?: JSONObject()
        val command = spec.command
        val entry = JSONObject()
        // OpenCode entries are always written with enabled set to true.
        if (providerId == "opencode") {
            if (command != null) {
                entry.put("type", "local").put("command", JSONArray(command))
                if (spec.env.isNotEmpty()) entry.put("environment", JSONObject(spec.env))
            } else {
                entry.put("type", "remote").put("url", spec.url)
                if (spec.headers.isNotEmpty()) entry.put("headers", JSONObject(spec.headers))
            }
            entry.put("enabled", true)
        } else if (command != null) {
            // The first command element becomes the executable and the rest become args. ["npx",
            // "-y", "srv"] gives command "npx" and args ["-y", "srv"].
            entry.put("command", command.first()).put("args", JSONArray(command.drop(1)))
            if (spec.env.isNotEmpty()) entry.put("env", JSONObject(spec.env))
        } else {
            // Claude gets type "http" with url; every other provider except OpenCode gets
            // serverUrl.
            if (providerId == "claude") entry.put("type", "http").put("url", spec.url) else entry.put("serverUrl", spec.url)
            if (spec.headers.isNotEmpty()) entry.put("headers", JSONObject(spec.headers))
        }
        servers.put(spec.name, entry)
        config.put(key, servers)
    }

    /** Drops the server [name] from the provider's server list in [config]. */
    private fun McpConfigStore.remove(config: JSONObject, providerId: String, name: String) {
        // Nothing happens when the provider key or the name is absent.
        config.optJSONObject(McpConfigStore.serversKey(providerId))?.remove(name)
    }

    // ── responses & file system ─────────────────────────────────────

    private fun JSONObject.getOptionalString(key: String): String? {
        // An absent key or JSON null gives null. A value of any other type is an error. The string
        // is not trimmed here.
        if (!hasValue(key)) return null
        val value = get(key)
        return value as? String ?: throw IllegalArgumentException("$key must be a string")
    }

    private fun JSONObject.getOptionalStringList(key: String): List<String>? {
        // Every item must be a string; a JSON null item also fails, because opt returns
        // JSONObject.NULL for it.
        if (!hasValue(key)) return null
        val values = get(key) as? JSONArray
            ?: throw IllegalArgumentException("$key must be an array of strings")
        return (0 until values.length()).map { index ->
            values.opt(index) as? String
                ?: throw IllegalArgumentException("$key must be an array of strings")
        }
    }

    private fun JSONObject.getOptionalStringMap(key: String): Map<String, String> {
        // Absent gives an empty map rather than null, so save's isNotEmpty checks are enough.
        if (!hasValue(key)) return emptyMap()
        val values = get(key) as? JSONObject
            ?: throw IllegalArgumentException("$key must be an object of strings")
        return buildMap {
            values.keys().asSequence().forEach { entryKey ->
                val entryValue = values.opt(entryKey) as? String
                    ?: throw IllegalArgumentException("$key.$entryKey must be a string")
                put(entryKey, entryValue)
            }
        }
    }

    /**
     * The value is trimmed and must be non-empty. A missing key or null gives "key is required". A
     * wrong type or blank text gives "key must be a non-empty string"; for example, "  " fails
     * this way.
     */
    private fun JSONObject.getRequiredString(key: String): String =
        (if (hasValue(key)) get(key) as? String else null)
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException(
                if (hasValue(key)) "$key must be a non-empty string" else "$key is required"
            )

    /**
     * JSON null counts as absent for every getter here.
     */
    private fun JSONObject.hasValue(key: String): Boolean = has(key) && !isNull(key)

    /**
     * Every result field is nested under data, beside ok.
     */
    private fun okResponse(vararg fields: Pair<String, Any>): JSONObject =
        JSONObject()
            .put("ok", true)
            .put("data", JSONObject().apply {
                fields.forEach { (key, value) -> put(key, value) }
            })

    /**
     * A null message becomes an empty error string.
     */
    private fun errorResponse(message: String?): JSONObject =
        JSONObject().put("ok", false).put("error", message.orEmpty())
    private fun writeJsonAtomically(
        directory: File,
        fileName: String,
        json: JSONObject,
        timestampMs: Long
    ) {
        // mkdirs creates the responses directory the first time any response is written.
        directory.mkdirs()
        val finalFile = File(directory, "$fileName.json")
        val tempFile = File(directory, "$fileName.json.tmp")
        // put adds "at" to the passed object itself, so the fallback write below also carries the
        // timestamp.
        val body = json.put("at", timestampMs).toString()
        // Writing to a temp file and renaming it means a reader watching responses should not see
        // a half-written file. When the rename fails, the final file is written directly and the
        // temp file removed.
        tempFile.writeText(body)
        if (!tempFile.renameTo(finalFile)) {
            finalFile.writeText(json.toString())
            tempFile.delete()
        }
    }

    private fun deleteStaleFiles(directory: File, now: Long) {
        directory.listFiles()
            ?.filter { it.name.endsWith(".json") || it.name.endsWith(".json.tmp") }
            ?.forEach { file ->
                if (now - file.lastModified() > staleFileAgeMs) {
                    file.delete()
                }
            }
    }

    companion object {
        /**
         * 15 minutes is 900_000 ms, well past the 95-second request expiry.
         */
        private val staleFileAgeMs = 15 * 60 * 1000L
        private val clock: () -> Long

        init {
            // Every pass reads the time through this single function reference.
            clock = System::currentTimeMillis
        }
    }
}
