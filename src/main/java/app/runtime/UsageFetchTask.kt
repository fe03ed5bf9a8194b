/*
 * Runs the sandboxed CLI once in one of two modes and turns its output into data: a list of
 * models, or per-group usage windows. Each mode builds the command, adds an environment with a
 * temp directory under the session's data directory, starts the process, and reads its output
 * under a timeout. If the read fails, the process doesn't exit in time, or it exits with a
 * non-zero code, the result is an empty list or null.
 */
package app.runtime

import app.agent.status.RateLimitGroup
import app.agent.status.RateLimitWindow
import app.agent.status.SubscriptionRateLimit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.time.Instant
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/** Background action that either lists the available models or fetches a live [SubscriptionRateLimit]. */
class UsageFetchTask(
    private val context: SessionManager,
    private val rootfs: InstalledRuntime,
    private val dir: File,
    private val mode: Int,
) : () -> Any? {
    /**
     * Mode 0 lists models and any other value fetches usage. The return type is Any?, so the
     * caller must know which mode it asked for before casting the result.
     */
    override fun invoke(): Any? = when (mode) {
        0 -> fetchModels()
        else -> fetchUsage()
    }

    /** Runs the sandboxed CLI with `models` and parses the model list from its output. */
    private fun fetchModels(): List<ModelEntry> {
        val cmd = RuntimeCommands.buildSandboxCommand(rootfs, dir.absolutePath, listOf("models"), withNetwork = false)
        val pb = ProcessLocks.redirectInputFromNull(ProcessBuilder(cmd).redirectErrorStream(true))
        pb.environment().apply {
            // mkdirs is called on each run so the temp directory exists before the process starts.
            // If the directory is already there, nothing changes.
            val tmpDir = File(context.dataDir, "proot-tmp").also { it.mkdirs() }
            putAll(RuntimeCommands.buildEnvironment(rootfs, tmpDir, context.githubToken()))
        }
        val process = pb.start()
        val output = ProcessLocks.readOutputWithTimeout(process, 45000L)
        // A null output, or a process still running five seconds after output ends, gets the
        // process destroyed so it does not linger.
        if (output == null || !process.waitFor(5, TimeUnit.SECONDS)) {
            SessionManager.destroyProcess(process)
            return emptyList()
        }
        if (process.exitValue() != 0) return emptyList()
        return ModelArgs.parseModelSpecs(output)
    }

    /** Runs the sandboxed CLI with `--output-format json --print /usage` and parses the rate-limit groups from its JSON. */
    private fun fetchUsage(): SubscriptionRateLimit? {
        val cmd = RuntimeCommands.buildSandboxCommand(
            rootfs, dir.absolutePath,
            listOf("--output-format", "json", "--print", "/usage"),
            withNetwork = false,
        )
        // Unlike fetchModels, stderr is not merged into the output, so warnings do not get mixed
        // into the text parsed as JSON.
        val pb = ProcessLocks.redirectInputFromNull(ProcessBuilder(cmd).redirectErrorStream(false))
        pb.environment().apply {
            val tmpDir = File(context.dataDir, "proot-tmp").also { it.mkdirs() }
            putAll(RuntimeCommands.buildEnvironment(rootfs, tmpDir, context.githubToken()))
        }
        val process = pb.start()
        val output = ProcessLocks.readOutputWithTimeout(process, 30000L)
        if (output == null || !process.waitFor(5, TimeUnit.SECONDS)) {
            SessionManager.destroyProcess(process)
            return null
        }
        if (process.exitValue() != 0) return null
        // The timestamp is taken after the process exits and before parsing, so it marks when the
        // data was fetched.
        val fetchedAt = System.currentTimeMillis()
        val root = parseUsageObject(Json, output.trim()) ?: return null
        // Expects the shape command.data.groups. If any level is missing or has the wrong type,
        // the method returns null.
        val groups = ((root["command"] as? JsonObject)?.get("data") as? JsonObject)?.get("groups") as? JsonArray ?: return null
        val parsedGroups = groups.mapNotNull { (it as? JsonObject)?.let(this::parseGroup) }
        // If groups exist but none can be parsed, the method returns null rather than an empty
        // rate limit.
        if (parsedGroups.isEmpty()) return null
        return SubscriptionRateLimit(groups = parsedGroups, updatedAtMs = fetchedAt)
    }

    private fun parseUsageObject(
        json: Json,
        output: String,
    ): JsonObject? {
        // Tries the whole output first. If that fails, it falls back to the first trimmed line
        // that begins with { and ends with }, which handles extra lines around the JSON.
        kotlin.runCatching { json.parseToJsonElement(output).jsonObject }.getOrNull()?.let { return it }

        return output.lineSequence()
            .map { it.trim() }
            .filter { it.startsWith("{") && it.endsWith("}") }
            .firstNotNullOfOrNull { line ->
                kotlin.runCatching { json.parseToJsonElement(line).jsonObject }.getOrNull()
            }
    }

    private fun parseGroup(obj: JsonObject): RateLimitGroup? {
        val name = CodexModels.stringField(obj, "name")?.takeIf { it.isNotBlank() } ?: return null
        val buckets = obj["buckets"] as? JsonArray ?: return null
        var session: RateLimitWindow? = null
        var weekly: RateLimitWindow? = null
        for (raw in buckets) {
            val bucket = raw as? JsonObject ?: continue
            val remaining = (bucket["remaining_fraction"] as? JsonPrimitive)?.doubleOrNull ?: continue
            // For example, remaining_fraction 0.25 gives 75 percent used. A value of -0.2 would
            // give 120, which is clamped to 100.
            val used = ((1.0 - remaining) * 100.0).toFloat().coerceIn(0f, 100f)
            // Despite the name, this holds epoch seconds. A blank value, an unparseable ISO-8601
            // instant, or a value that is not positive becomes null.
            val resetMs = CodexModels.stringField(bucket, "reset_time")
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { raw -> runCatching { Instant.parse(raw).epochSecond }.getOrNull() }
                ?.takeIf { it > 0 }
            val window = RateLimitWindow(usedPercent = used, resetsAtEpochSeconds = resetMs)
            // Windows are matched case-insensitively and unknown windows are skipped. A later
            // bucket for the same window replaces an earlier one.
            when (CodexModels.stringField(bucket, "window")?.lowercase()) {
                "five_hour", "5h" -> session = window
                "weekly", "7d", "seven_day" -> weekly = window
            }
        }
        if (session == null && weekly == null) return null
        // For example, "Opus 4 (Max)" becomes "opus 4 (max)", then "opus-4-max-", then
        // "opus-4-max".
        val id = name.lowercase().replace(Pattern.compile("[^a-z0-9]+").toRegex(), "-").trim('-')
        return RateLimitGroup(id = id, label = name, fiveHour = session, weekly = weekly)
    }
}
