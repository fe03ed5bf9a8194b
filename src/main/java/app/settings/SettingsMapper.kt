/*
 * Runs one of many single-argument bodies, picked by variant. Variants 1, 3 and 6 set three flags
 * on a builder. Variant 4 parses a tab-separated line into a key and a pull request reference.
 * Variant 7 logs and falls back to in-memory preferences. Variant 8 and later read AgentSettings
 * fields. Every branch except variant 5 casts its argument without a check, so the wrong argument
 * type for a variant throws ClassCastException.
 */
package app.settings

import android.util.Log
import app.prefs.InMemoryPreferences
import app.settings2.AgentSettings
import com.dalvaro.andcode.core.api.PullRequestRef

/**
 * Bodies of several single-argument lambdas, chosen by [variant].
 */
class SettingsMapper(val variant: Int) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? = when (variant) {
        0 -> N4.a_2.a(o as J3.c_2)
        1 -> {
            val builder = o as d4.h_2
            builder.c = true
            builder.d = true
            builder.a = true
            Unit
        }
        2 -> {
            val element = o as u3.g_2
            // The safe cast returns the element only when it is also an O3.x_2; otherwise it
            // returns null.
            element as? O3.x_2
        }
        3 -> {
            val builder = o as d4.h_2
            builder.c = true
            builder.d = true
            builder.a = true
            Unit
        }
        4 -> {
            // Parses "<key>\t<owner>/<repo>#<number>" into a key and pull request reference.
            val line = o as String
            val tab = line.indexOf('\t')
            // A missing tab gives -1, and a leading tab gives 0, which means an empty key. Both
            // cases produce null.
            if (tab > 0) {
                val key = line.substring(0, tab)
                val rest = line.substring(tab + 1)
                // The last '#' splits off the number. The check hash > 0 rejects a line with an
                // empty owner/repo part.
                val hash = rest.lastIndexOf('#')
                val ref = if (hash > 0) {
                    val parts = rest.substring(0, hash).split('/')
                    // There must be exactly one slash, with both sides non-blank. "a/b/c" gives
                    // three parts and returns null. A non-numeric suffix such as "#x" also returns
                    // null through toIntOrNull.
                    if (parts.size == 2 && parts.none { it.isBlank() }) {
                        rest.substring(hash + 1).toIntOrNull()?.let { PullRequestRef(parts[0], parts[1], it) }
                    } else {
                        null
                    }
                } else {
                    null
                }
                // For example, "main\to/r#12" yields Pair("main", PullRequestRef("o", "r", 12)).
                if (ref != null) Pair(key, ref) else null
            } else {
                null
            }
        }
        5 -> o
        6 -> {
            val builder = o as d4.h_2
            builder.c = true
            builder.d = true
            builder.a = true
            Unit
        }
        7 -> {
            val name = o as String
            Log.e(
                "EncryptedPreferences",
                "Encrypted preferences '$name' are unavailable; settings will not be saved"
            )
            InMemoryPreferences()
        }
        8 -> {
            val prefs = o as AgentSettings
            val owner = prefs.repoOwner
            // Both repoOwner and repoName must be non-null, so "o" and "r" give "o/r". If either
            // is null, the result is null.
            if (owner != null) {
                val repo = prefs.repoName
                if (repo != null) "$owner/$repo" else null
            } else {
                null
            }
        }
        // Variants 9 through 28 each return one AgentSettings property. Any other value, including
        // negative ones, falls to the else branch.
        9 -> (o as AgentSettings).showSetupGuide
        10 -> (o as AgentSettings).model
        11 -> (o as AgentSettings).systemPrompt
        12 -> (o as AgentSettings).sandboxMode
        13 -> (o as AgentSettings).maxIterations
        14 -> (o as AgentSettings).mcpServers
        15 -> (o as AgentSettings).toolRules
        16 -> (o as AgentSettings).permissionMode
        17 -> (o as AgentSettings).proxyEndpoint
        18 -> (o as AgentSettings).authToken
        19 -> (o as AgentSettings).backgroundMonitoringEnabled
        20 -> (o as AgentSettings).notificationSound
        21 -> (o as AgentSettings).notificationVibration
        // This is the only getter whose value goes through r3.m_2.E0 instead of being returned as
        // it is.
        22 -> r3.m_2.E0((o as AgentSettings).allowedDirectories)
        23 -> (o as AgentSettings).permissionRules
        24 -> (o as AgentSettings).autoApproveReads
        25 -> (o as AgentSettings).autoApproveWrites
        26 -> (o as AgentSettings).showThinking
        27 -> (o as AgentSettings).editMode
        28 -> (o as AgentSettings).fallbackModels
        else -> (o as AgentSettings).permissionAllowedTools
    }
}
