/*
 * Packs many small one-argument lambdas into one class, where the integer kind picks the behavior
 * run by invoke. Each branch casts its input, so passing the wrong type for a kind throws
 * ClassCastException. The branches configure JsonBuilder flags, extract text from JSON elements,
 * filter or name files and file-tree nodes, and parse tab-separated change-count lines. Others
 * build a ProfileSession from a connection profile or act on a process by pid. Kinds without a
 * branch widen the input to Long or return null.
 */
package app.runtime

import app.session.ProfileSession
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.util.Locale

/**
 * kind is fixed at construction. Values 0 to 28 have their own branch, and every other value
 * reaches the final else.
 */
class DispatchFunction(@JvmField val kind : Int) : (Any?) -> Any? {
    override fun invoke(input : Any?) : Any? {
        when (kind) {
            // Every JsonBuilder branch only sets flags and returns Unit. encodeDefaults also
            // writes properties that equal their defaults, and allowStructuredMapKeys in kind 1
            // permits non-primitive map keys.
            0  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true ; isLenient = true ; encodeDefaults = true } ; return Unit }
            1  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true ; isLenient = true ; allowStructuredMapKeys = true } ; return Unit }
            2  -> {
                // Whether a hook group already runs the permission bridge command
                val hooks = (input as JsonElement).jsonObject["hooks"] ?: return false
                // jsonArray, jsonObject and jsonPrimitive throw IllegalArgumentException when
                // hooks is not an array, an entry is not an object, or command is not a primitive.
                for (hook in hooks.jsonArray) {
                    val command = hook.jsonObject["command"] ?: continue
                    val commandText = command.jsonPrimitive.contentOrNull
                    if (commandText != null && commandText.contains("and-code-claude-permission")) return true
                }
                return false
            }
            3  -> {
                val element = input as JsonElement
                // Returns the "text" string of an object. If text is missing, non-primitive or
                // JSON null, it falls back to the element's JSON rendering, so a bare string keeps
                // its quotes.
                return ((element as? JsonObject)?.get("text") as? JsonPrimitive)?.contentOrNull ?: element.toString()
            }
            4  -> {
                input as java.io.File
                // Only regular files of at most 2097152 bytes pass. Directories and nonexistent
                // paths fail isFile.
                return input.isFile && input.length() <= 2097152L
            }
            5  -> return !(input as java.io.File).isDirectory
            // Locale.ROOT keeps the result independent of the device locale, so "I" always becomes
            // "i".
            6  -> return (input as java.io.File).name.lowercase(Locale.ROOT)
            7  -> {
                input as OpenCodeFileNode
                return input.type != "directory"
            }
            8  -> return (input as OpenCodeFileNode).name.lowercase(Locale.ROOT)
            9  -> {
                input as java.io.File
                // Only the file's own name is compared, and the comparison is case-sensitive.
                return input.name != ".git" && input.name != "node_modules"
            }
            10  -> {
                // Tab-separated line of two counts and a path; for a "old => new" path the new part is kept
                val variableDeclarations = (input as String).split('\t')
                if (variableDeclarations.size < 3)
                    return null
                // "5\t2\told.kt => new.kt" gives ("new.kt", (5, 2)), "5\t2\tsrc/{a => b}/x.kt" gives
                // ("src/b/x.kt", (5, 2)). Without " => " the whole path is kept. Non-numeric counts
                // such as "-" become 0.
                val deobfuscatedName = variableDeclarations[2].trim('"').replace(Regex("""\{[^{}]* => ([^{}]*)\}"""), "$1").substringAfter(" => ").replace("//", "/").removePrefix("/")
                // A path that is empty after trimming quotes yields null.
                return if (deobfuscatedName.length == 0) null else Pair(
                    deobfuscatedName,
                    Pair(variableDeclarations[0].toIntOrNull() ?: 0, variableDeclarations[1].toIntOrNull() ?: 0),
                )
            }
            // Keeps strings of four or more characters.
            11  -> return (input as String).length > 3
            12  -> {
                val element = input as JsonElement
                // Same lookup as kind 3, but a missing text gives an empty string instead of the
                // JSON rendering.
                return ((element as? JsonObject)?.get("text") as? JsonPrimitive)?.contentOrNull ?: ""
            }
            13  -> {
                val element = input as JsonElement
                // Unlike kind 12, a bare string primitive yields its content. Arrays and JSON null
                // give an empty string.
                val text = when (element) {
                    is JsonObject -> (element["text"] as? JsonPrimitive)?.contentOrNull ?: ""
                    is JsonPrimitive -> element.contentOrNull ?: ""
                    else -> ""
                }
                return text
            }
            // Accepts a Throwable and discards it. The cast still throws for any other input type.
            14  -> { input as Throwable ; return Unit }
            15  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true ; isLenient = true } ; return Unit }
            16  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true } ; return Unit }
            17  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true ; isLenient = true } ; return Unit }
            18  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true ; isLenient = true ; encodeDefaults = true } ; return Unit }
            19  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true } ; return Unit }
            20  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true ; isLenient = true ; encodeDefaults = true } ; return Unit }
            21  -> {
                input as ConnectionProfile
                // Each call builds a new ProfileSession, with its own ProtocolDetectingOpenCodeApi
                // for that profile.
                return ProfileSession(input, ProtocolDetectingOpenCodeApi(input))
            }
            22  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true ; isLenient = true ; encodeDefaults = true } ; return Unit }
            23  -> {
                input as File
                return input.isFile && input.extension.equals("log", ignoreCase = true)
            }
            24  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true ; isLenient = true ; encodeDefaults = true } ; return Unit }
            25  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true ; isLenient = true ; encodeDefaults = true } ; return Unit }
            26  -> { (input as JsonBuilder).apply { ignoreUnknownKeys = true ; isLenient = true } ; return Unit }
            // killProcess takes an Int, so the Long pid is narrowed with toInt().
            27  -> { android.os.Process.killProcess((input as Long).toInt()) ; return Unit }
            28  -> { 
                val pid = input as Long
                // Any read failure, for example a pid with no /proc entry, gives null instead of
                // throwing.
                return runCatching { File("/proc/$pid/status").readText() }.getOrNull()
            }
            else -> return when {
                input is Long -> input
                input is Int  -> (input.toLong())
                else          -> null
            }
        }
    }
}
