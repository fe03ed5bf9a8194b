/*
 * Helpers for the runtime: workspace file checks for edits, the local server password and address,
 * video frame naming and timing, enum lookups, rate-limit parsing from JSON, and starting the
 * runtime service. The constructor is private, so shared, editing and instance are the only
 * objects, and instance is the same object as shared. Edit checks throw EditException through
 * fail, carrying a FailureType callers can branch on.
 */
package app.runtime

import android.content.Context
import android.content.Intent
import android.util.Log
import app.model.AgentService
import app.model.EditException
import app.agent.status.FailureType
import app.model.RateLimit
import app.model.RateLimitSnapshot
import app.agent.status.RateLimitWindow
import app.model.nonTextFailure
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import java.io.File
import java.io.IOException
import java.security.SecureRandom
import java.time.Instant

class RuntimeUtils private constructor() {

    /**
     * Checks run in this order and the first failure throws: inside the workspace, a regular file,
     * at most 262,144 bytes, writable. An unresolvable workspace counts as outside.
     */
    fun resolveWorkspaceFile(workspace: File, relativePath: String): File {
        val root = runCatching { workspace.canonicalFile }.getOrNull()
        // Canonical paths keep links and ".." segments from escaping the workspace.
        val file = if (root != null) {
            // The separator suffix stops /work from matching /work2 and rejects the root itself;
            // ../x under /w becomes /x and fails.
            runCatching { File(root, relativePath).canonicalFile }.getOrNull()
                ?.takeIf { it.path.startsWith(root.path + File.separator) }
        } else {
            null
        }
        if (file == null) {
            fail(FailureType.OUTSIDE_WORKSPACE, "$relativePath is outside the workspace")
        }
        if (!file.isFile) {
            fail(FailureType.NOT_FOUND, "$relativePath is not a file")
        }
        if (file.length() > 262_144L) {
            fail(FailureType.TOO_LARGE, "${file.name} is too large to edit")
        }
        if (!file.canWrite()) {
            fail(FailureType.READ_ONLY, "${file.name} is read-only")
        }
        return file
    }

    /**
     * Reads without the lock, then again under it, so two callers on the same instance do not both
     * write a new password; the lock is per instance. A missing or blank file yields a new one.
     */
    fun serverPassword(runtimeDirectory: File): String {
        val passwordFile = File(runtimeDirectory, "server-password")
        readTrimmedText(passwordFile)?.let { return it }
        synchronized(this) {
            var password = readTrimmedText(passwordFile)
            if (password == null) {
                val bytes = ByteArray(32)
                SecureRandom().nextBytes(bytes)
                // 32 random bytes give 64 lowercase hex characters.
                password = bytes.joinToString("") { "%02x".format(it) }
                passwordFile.parentFile?.mkdirs()
                passwordFile.writeText(password)
            }
            return password
        }
    }

    /** The local server's address, with the port of the installed runtime. */
    fun resolveEndpoint(context: Context): String {
        val runtimeDir = File(context.filesDir, "runtime")
        return LocalConnection.profileFor(runtimeDir).baseUrl
    }

    /**
     * Returning Nothing lets the compiler treat the checked value as non-null after a failing
     * branch, as in resolveWorkspaceFile.
     */
    fun fail(type: FailureType, message: String): Nothing = throw EditException(type, message, null)

    companion object {
        @JvmField
        val shared = RuntimeUtils()

        @JvmField
        val editing = RuntimeUtils()

        @JvmStatic
        fun frameFileName(index: Int, videoName: String): String {
            // For index 2, "my clip.mp4" gives "my_clip.frame-2.jpg"; a name without a dot is used
            // whole, and ".mp4" leaves a blank base, giving "video.frame-2.jpg".
            val baseName = videoName.substringBeforeLast('.', videoName)
            val safeName = Regex("[^a-zA-Z0-9._-]").replace(baseName, "_")
            return (if (safeName.isBlank()) "video" else safeName) + ".frame-" + index + ".jpg"
        }

        @JvmStatic
        fun frameTimestamps(duration: Long): List<Long> =
            if (duration > 0L) {
                listOf(0.0, 0.5, 0.9)
                    .take(3)
                    .map { fraction -> (duration * fraction).toLong().coerceAtLeast(0L) }
                    .distinct()
            } else {
                listOf(0L)
            }

        // Exact, case-sensitive match on the enum name; anything else falls back to DEFAULT.
        @JvmStatic
        fun agentModeFromName(name: String): AgentMode =
            AgentMode.entries.firstOrNull { it.name == name } ?: AgentMode.DEFAULT

        @JvmStatic
        fun configOptionFromKey(key: String): ConfigOption =
            ConfigOption.entries.firstOrNull { it.key == key } ?: ConfigOption.DEFAULT

        @JvmStatic
        fun parseRateLimits(body: JsonObject): RateLimitSnapshot? {
            val now = System.currentTimeMillis()
            val limits = ArrayList<RateLimit>()
            val byLimitId = body["rateLimitsByLimitId"] as? JsonObject
            if (byLimitId != null && byLimitId.isNotEmpty()) {
                for ((key, value) in byLimitId) {
                    val limitObject = value as? JsonObject ?: continue
                    parseRateLimit(limitObject, key)?.let { limits.add(it) }
                }
            }
            if (limits.isEmpty()) {
                val nested = body["rateLimits"] as? JsonObject
                parseRateLimit(nested ?: body, "codex")?.let { limits.add(it) }
            }
            return if (limits.isNotEmpty()) RateLimitSnapshot(limits, now) else null
        }

        @JvmStatic
        fun parseResetTime(element: JsonElement?): Long? {
            val primitive = element as? JsonPrimitive ?: return null
            val number = primitive.longOrNull
            if (number != null) {
                // Values of 10^12 and above are epoch milliseconds; the result is in seconds.
                return if (number > 0L) {
                    if (number >= 1_000_000_000_000L) number / 1000L else number
                } else {
                    null
                }
            }
            val text = primitive.contentOrNull?.trim() ?: ""
            if (text.isNotEmpty()) {
                val seconds = runCatching { Instant.parse(text).epochSecond }.getOrNull()
                if (seconds != null && seconds > 0L) {
                    return seconds
                }
            }
            return null
        }

        @JvmStatic
        fun parseRateLimit(limitObject: JsonObject, fallbackId: String): RateLimit? {
            val primary = parseRateLimitWindow(limitObject["primary"] as? JsonObject)
            val secondary = parseRateLimitWindow(limitObject["secondary"] as? JsonObject)
            if (primary == null && secondary == null) return null
            val limitId = (limitObject["limitId"] as? JsonPrimitive)?.contentOrNull
                ?.takeIf { !it.isBlank() } ?: fallbackId
            val limitName = (limitObject["limitName"] as? JsonPrimitive)?.contentOrNull
                ?.takeIf { !it.isBlank() }
            return RateLimit(limitId, limitName, primary, secondary)
        }

        @JvmStatic
        fun parseRateLimitWindow(windowObject: JsonObject?): RateLimitWindow? {
            if (windowObject == null) return null
            // The camelCase key wins over the snake_case one; without either the whole window is
            // dropped, while a missing reset time only leaves resetsAt null.
            val usedPercent = (windowObject["usedPercent"] as? JsonPrimitive)?.doubleOrNull
                ?: (windowObject["used_percent"] as? JsonPrimitive)?.doubleOrNull
                ?: return null
            val resetsAt = parseResetTime(windowObject["resetsAt"]) ?: parseResetTime(windowObject["resets_at"])
            // Clamped, so 130 becomes 100 and -5 becomes 0.
            return RateLimitWindow(usedPercent.toFloat().coerceIn(0f, 100f), resetsAt)
        }

        @JvmStatic
        fun readTrimmedText(file: File): String? {
            val text = runCatching { file.takeIf { it.isFile }?.readText()?.trim() }.getOrNull()
            return text?.takeIf { it.isNotEmpty() }
        }

        @JvmStatic
        fun readEditableText(file: File): ByteArray {
            val bytes = try {
                file.readBytes()
            } catch (io: IOException) {
                throw EditException(FailureType.WRITE_FAILED, "Could not read ${file.name}", io)
            }
            // A non-null result from nonTextFailure is the failure type thrown through the editing
            // instance.
            nonTextFailure(bytes)?.let { editing.fail(it, "${file.name} is not editable text") }
            return bytes
        }

        @JvmStatic
        fun startRuntimeService(
            context: Context,
            action: String,
            agents: Set<AgentService>,
            fullDevelopmentTools: Boolean,
        ) {
            // Extras are added only for a non-empty agent set, as agent ids, and for full
            // development tools; a refused foreground start is logged and swallowed, not thrown.
            val intent = Intent(context, LocalRuntimeService::class.java).setAction(action)
            if (agents.isNotEmpty()) {
                intent.putExtra("com.example.andcode.local.AGENTS", agents.map { it.id }.toTypedArray())
            }
            if (fullDevelopmentTools) {
                intent.putExtra("com.example.andcode.local.FULL_DEVELOPMENT_TOOLS", true)
            }
            runCatching { context.startForegroundService(intent) }
                .onFailure { error ->
                    Log.w("LocalRuntimeService", "Foreground start refused for $action", error)
                }
        }

        /** The name the runtime screens use for [sendRuntimeAction]. */
        @JvmStatic
        fun startRuntimeWithDefaults(context: Context, action: String) = sendRuntimeAction(context, action)

        /** The name the navigation actions use for [sendRuntimeAction]. */
        @JvmStatic
        fun sendServiceAction(context: Context, action: String) = sendRuntimeAction(context, action)

        /** The instance the settings screens reach the helpers through. */
        @JvmField
        val instance = shared

        @JvmStatic
        fun sendRuntimeAction(context: Context, action: String) {
            // No agents and no full-tools flag, so the intent carries no extras.
            startRuntimeService(context, action, emptySet(), false)
        }
    }
}
