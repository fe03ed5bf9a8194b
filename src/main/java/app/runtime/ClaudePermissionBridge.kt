/*
 * Every bridge path is derived from the rootfs provider on each use, so with no rootfs the lookups
 * return null and the methods return early or yield empty results. install copies the hook program
 * and adds one PreToolUse group to Claude's settings, only if no hook command naming the program
 * is already there. pending lists the request files that have no response file yet, and reply and
 * reject look the request up there before writing the answer through saveResponse. reply also adds
 * a rule to the always-rules file when the answer is kept. toQuestionRequest and
 * toPermissionRequest turn a pending request into the app's API types.
 */
package app.runtime

import android.content.Context
import app.agent.status.PermissionMode
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionOption
import com.dalvaro.andcode.core.api.QuestionPrompt
import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.io.File

/**
 * The files Claude Code's PreToolUse hook and the app talk through, under
 * `/root/.and-code/claude-permission` in the rootfs: the hook writes `requests/<id>.json`
 * ([StoredRequest]), the app answers with `responses/<id>.json` ([StoredResponse]);
 * `always-rules.json` holds the calls the user allowed for good.
 */
class ClaudePermissionBridge(private val rootfs: () -> File?) {
    /**
     * ignoreUnknownKeys lets hook-written files carry extra fields; encodeDefaults writes every
     * field of responses and rules, defaults included.
     */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** The request side of the bridge; the bridge keeps both. */
    val requestStore: ClaudePermissionBridge get() = this

    /**
     * Removing the leading slash turns the absolute in-rootfs path into one relative to the rootfs
     * directory.
     */
    val baseDirectory: File? get() = rootfs()?.let { File(it, BRIDGE_PATH.removePrefix("/")) }

    /** Where the hook leaves requests. */
    val directory: File? get() = baseDirectory?.let { File(it, "requests") }

    private val responseDirectory: File? get() = baseDirectory?.let { File(it, "responses") }

    private val rulesFile: File? get() = baseDirectory?.let { File(it, "always-rules.json") }

    /** Installs the hook program and lists it under PreToolUse in Claude's user settings. */
    fun install(context: Context, rootfs: File) {
        val program = File(rootfs, HOOK_PATH.removePrefix("/"))
        program.parentFile?.mkdirs()
        // The hook program is overwritten from the asset on every call, even when the settings
        // already list it.
        context.assets.open(HOOK_ASSET).use { input -> program.outputStream().use { input.copyTo(it) } }
        program.setExecutable(true, false)
        val settingsFile = File(rootfs, "root/.claude/settings.json")
        // When readObjectFile yields null the settings are left alone, although the program has
        // already been written.
        val settings = json.readObjectFile(settingsFile) ?: return
        val hooks = settings["hooks"] as? JsonObject ?: JsonObject(emptyMap())
        val groups = (hooks["PreToolUse"] as? JsonArray).orEmpty()
        // The check matches the program name anywhere in any hook command, so repeated installs
        // add no second group.
        val installed = groups.any { group ->
            ((group as? JsonObject)?.get("hooks") as? JsonArray).orEmpty().any { hook ->
                ((hook as? JsonObject)?.get("command") as? JsonPrimitive)?.contentOrNull?.contains("and-code-claude-permission") == true
            }
        }
        if (installed) return
        val group = buildJsonObject {
            put("matcher", "*")
            put("hooks", buildJsonArray { add(buildJsonObject { put("type", "command"); put("command", HOOK_PATH); put("timeout", 660) }) })
        }
        // Other settings keys and existing PreToolUse groups are kept; the new group is appended
        // after them.
        val updated = JsonObject(settings + ("hooks" to JsonObject(hooks + ("PreToolUse" to JsonArray(groups + group)))))
        settingsFile.parentFile?.mkdirs()
        settingsFile.writeText(json.encodeToString(JsonObject.serializer(), updated))
    }

    /** Requests without an answer, oldest first; unreadable files are skipped. */
    fun pending(): List<PendingRequest> {
        // With no requests directory the list is empty.
        val requests = directory?.listFiles { file -> file.name.endsWith(".json") }.orEmpty()
        return requests.mapNotNull { file ->
            if (File(responseDirectory, file.name).exists()) return@mapNotNull null
            runCatching { json.decodeFromString(StoredRequest.serializer(), file.readText()) }.getOrNull()
        }.sortedBy { it.createdAtMs }.map { stored ->
            PendingRequest(
                requestId = stored.requestId,
                androidSessionId = stored.androidSessionId,
                kind = when (stored.kind.lowercase()) {
                    "question" -> RequestKind.QUESTION
                    "elicitation" -> RequestKind.ELICITATION
                    else -> RequestKind.PERMISSION
                },
                toolName = stored.toolName,
                toolInputJson = stored.toolInput.toString(),
                label = stored.permissionLabel.ifBlank { stored.toolName },
                claudeSessionId = stored.claudeSessionId,
            )
        }
    }

    fun saveResponse(requestId: String, response: StoredResponse) {
        val target = File(responseDirectory ?: return, "$requestId.json")
        target.parentFile?.mkdirs()
        // The response is written to a .tmp file and renamed onto the target; when the rename
        // fails, the content is copied over and the temporary file removed.
        val staged = File(target.parentFile, "$requestId.json.tmp")
        staged.writeText(json.encodeToString(StoredResponse.serializer(), response))
        if (!staged.renameTo(target)) {
            target.writeText(staged.readText())
            staged.delete()
        }
    }

    /** Answers a permission request; with [remember] the call is allowed for good. */
    fun reply(requestId: String, reply: PermissionMode, remember: Boolean): Boolean {
        // Only requests still pending can be answered; an unknown or already answered id returns
        // false and writes nothing.
        val request = pending().firstOrNull { it.requestId == requestId } ?: return false
        val allow = reply != PermissionMode.REJECT
        // REJECT never keeps a rule; ALWAYS keeps one even without remember, and any other reply
        // keeps one only with remember.
        val keep = allow && (remember || reply == PermissionMode.ALWAYS)
        if (keep) addRule(request)
        saveResponse(requestId, StoredResponse(decision = if (allow) "allow" else "deny", remember = keep, message = if (allow) null else "The user declined this action"))
        return true
    }

    /** Declines a question; the agent goes on without an answer. */
    fun reject(requestId: String): Boolean {
        if (pending().none { it.requestId == requestId }) return false
        saveResponse(requestId, StoredResponse(decision = "deny", message = "The user dismissed the question"))
        return true
    }

    /** An AskUserQuestion call as the app's question, or null for other tools. */
    fun toQuestionRequest(request: PendingRequest): QuestionRequest? {
        if (request.kind != RequestKind.QUESTION) return null
        // Input that fails to parse or is not a JSON object yields null.
        val input = runCatching { json.parseToJsonElement(request.toolInputJson).jsonObject }.getOrNull() ?: return null
        // Questions without question text and options without a label are dropped, not failed on.
        val questions = (input["questions"] as? JsonArray).orEmpty().mapNotNull { element ->
            val question = element as? JsonObject ?: return@mapNotNull null
            QuestionPrompt(
                question = question.text("question") ?: return@mapNotNull null,
                header = question.text("header"),
                options = (question["options"] as? JsonArray).orEmpty().mapNotNull { option ->
                    val fields = option as? JsonObject ?: return@mapNotNull null
                    QuestionOption(fields.text("label") ?: return@mapNotNull null, fields.text("description"))
                },
                multiple = (question["multiSelect"] as? JsonPrimitive)?.booleanOrNull ?: false,
            )
        }
        if (questions.isEmpty()) return null
        return QuestionRequest(id = request.requestId, sessionId = request.androidSessionId, questions = questions)
    }

    /** A tool call as the app's permission request; the command or path is its pattern. */
    fun toPermissionRequest(request: PendingRequest): PermissionRequest {
        // Unparseable input becomes an empty object, so the metadata always has an input entry.
        val input = runCatching { json.parseToJsonElement(request.toolInputJson) }.getOrNull() ?: JsonObject(emptyMap())
        val fields = input as? JsonObject
        // The first of command, file_path, notebook_path and url that is present becomes the
        // pattern; for example a Bash call with command "ls -la" gives the pattern "ls -la".
        val pattern = fields?.text("command") ?: fields?.text("file_path") ?: fields?.text("notebook_path") ?: fields?.text("url")
        return PermissionRequest(
            id = request.requestId,
            sessionId = request.androidSessionId,
            permission = request.label,
            patterns = listOfNotNull(pattern),
            metadata = mapOf("tool" to JsonPrimitive(request.toolName), "input" to input),
        )
    }

    /**
     * A missing or unreadable rules file, or no rootfs, yields an empty rules file.
     */
    fun alwaysRules(): AlwaysRulesFile =
        runCatching { json.decodeFromString(AlwaysRulesFile.serializer(), rulesFile!!.readText()) }.getOrNull() ?: AlwaysRulesFile()

    /** Allows [request]'s tool for good; Bash commands only with the same first word. */
    fun addRule(request: PendingRequest) {
        val input = runCatching { json.parseToJsonElement(request.toolInputJson).jsonObject }.getOrNull()
        // For Bash only the first word of the trimmed command is kept, for example "  git push
        // origin" gives "git"; other tools get a null prefix.
        val prefix = if (request.toolName == "Bash") input?.text("command")?.trim()?.substringBefore(' ')?.takeIf { it.isNotEmpty() } else null
        val rule = AlwaysRule(request.toolName, prefix)
        val rules = alwaysRules().rules
        // Nothing is written when an equal rule is already listed.
        if (rule !in rules) writeRules(AlwaysRulesFile(rules + rule))
    }

    fun removeRule(rule: AlwaysRule): Boolean {
        val rules = alwaysRules().rules
        if (rule !in rules) return false
        writeRules(AlwaysRulesFile(rules - rule))
        return true
    }

    private fun writeRules(rules: AlwaysRulesFile) {
        // With no rootfs nothing is written.
        val file = rulesFile ?: return
        file.parentFile?.mkdirs()
        file.writeText(json.encodeToString(AlwaysRulesFile.serializer(), rules))
    }

    /**
     * A missing key, a non-primitive value or a JSON null all give null.
     */
    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    companion object {
        const val BRIDGE_PATH = "/root/.and-code/claude-permission"
        const val HOOK_PATH = "/usr/local/bin/and-code-claude-permission"
        const val HOOK_ASSET = "and-code-claude-permission.js"
    }
}
