/*
 * Holds a fixed catalogue of settings, where each descriptor pairs a key, category, type and
 * limits with a read lambda that pulls its value out of an AgentSettings instance. A key lookup
 * map and a category list are built once from that catalogue when the object initializes, and
 * nothing in it changes afterwards. A caller resolves a key with findDescriptor. For numbers it
 * turns the raw input into a finite Double with toNumber and passes that to checkRange, and for
 * strings it runs validate. describe builds JSON from a descriptor and live settings, sending
 * current and default values through normalizeValue and then toJsonValue so that sets, floats and
 * nulls come out in forms JSONObject accepts.
 */
package app.settings2

import app.locale.AppLocale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Stateless singleton, so every member can be called from anywhere without setup; all derived
 * collections are computed from descriptors during object initialization.
 */
object SettingsRegistry {
    /**
     * Shared by the three security toggles; describe copies it into "protectedReason" and reports
     * those settings with "writable" false.
     */
    private const val PROTECTED_REASON =
        "Security-sensitive: only the user can change this, in the AndCode app (Settings)."

    /**
     * Order matters: it is the order settings are listed and, through categories, the order
     * categories first appear. Each read lambda converts sets with toList() before the value
     * reaches normalizeValue.
     */
    val descriptors: List<AgentSettingDescriptor> = listOf(
        // model
        AgentSettingDescriptor(
            key = "selectedModel",
            category = "model",
            description = "Model used for new chats, as \"providerId/modelId\" (e.g. \"anthropic/claude-sonnet-4\"). null clears the pick.",
            type = SettingType.STRING,
            nullable = true,
            validate = ModelKeyMapper::validateModelKey,
            read = { it.selectedModel },
        ),
        AgentSettingDescriptor(
            key = "selectedAgent",
            category = "model",
            description = "OpenCode primary agent used for new chats (build, plan, ...). null follows the default.",
            type = SettingType.STRING,
            nullable = true,
            read = { it.selectedAgent },
        ),
        AgentSettingDescriptor(
            key = "favoriteModelKeys",
            category = "model",
            description = "Favorite models, each \"providerId/modelId\". Shown first in the model picker.",
            type = SettingType.STRING_LIST,
            validate = ModelKeyMapper::validateModelKeys,
            read = { it.favoriteModelKeys.toList() },
        ),
        AgentSettingDescriptor(
            key = "hiddenModelKeys",
            category = "model",
            description = "Models hidden from the model picker, each \"providerId/modelId\".",
            type = SettingType.STRING_LIST,
            validate = ModelKeyMapper::validateModelKeys,
            read = { it.hiddenModelKeys.toList() },
        ),

        // appearance
        AgentSettingDescriptor(
            key = "theme",
            category = "appearance",
            description = "Color theme. \"dynamic\" (Material You) falls back to \"auto\" before Android 12.",
            type = SettingType.ENUM,
            options = listOf("dark", "light", "zinc", "midnight", "claude", "ghostty", "auto", "dynamic"),
            read = { it.theme },
        ),
        AgentSettingDescriptor(
            key = "uiFontSize",
            category = "appearance",
            description = "UI font size in sp.",
            type = SettingType.INTEGER,
            min = 12.0, max = 22.0,
            read = { it.uiFontSize },
        ),
        AgentSettingDescriptor(
            key = "codeFontSize",
            category = "appearance",
            description = "Code font size in sp.",
            type = SettingType.INTEGER,
            min = 10.0, max = 20.0,
            read = { it.codeFontSize },
        ),
        AgentSettingDescriptor(
            key = "syntaxTheme",
            category = "appearance",
            description = "Syntax highlighting theme for code blocks and the code viewer.",
            type = SettingType.ENUM,
            options = listOf("one-dark", "monokai", "github-dark", "solarized-dark"),
            read = { it.syntaxTheme },
        ),
        AgentSettingDescriptor(
            key = "language",
            category = "appearance",
            description = "App language. Takes effect the next time the app UI is recreated.",
            type = SettingType.ENUM,
            options = AppLocale.SUPPORTED_LANGUAGES,
            read = { it.language },
        ),

        // chat
        AgentSettingDescriptor(
            key = "toolCallDetailLevel",
            category = "chat",
            description = "How much of each tool call the chat shows.",
            type = SettingType.ENUM,
            options = listOf("detailed", "overview"),
            read = { it.toolCallDetailLevel },
        ),
        AgentSettingDescriptor(
            key = "autoExpandReasoning",
            category = "chat",
            description = "Expand reasoning blocks automatically.",
            type = SettingType.BOOLEAN,
            read = { it.autoExpandReasoning },
        ),
        AgentSettingDescriptor(
            key = "sendBehavior",
            category = "chat",
            description = "What sending a message does while the agent is still running: interrupt it, or queue the message.",
            type = SettingType.ENUM,
            options = listOf("interrupt", "queue"),
            read = { it.sendBehavior },
        ),
        AgentSettingDescriptor(
            key = "enterToSend",
            category = "chat",
            description = "Enter sends the message (hardware keyboards).",
            type = SettingType.BOOLEAN,
            read = { it.enterToSend },
        ),
        AgentSettingDescriptor(
            key = "codexFastMode",
            category = "chat",
            description = "Codex fast mode. null follows each model's default.",
            type = SettingType.BOOLEAN,
            nullable = true,
            read = { it.codexFastMode },
        ),

        // sessions
        AgentSettingDescriptor(
            key = "pinnedSessionIds",
            category = "sessions",
            description = "Pinned chat session ids.",
            type = SettingType.STRING_LIST,
            read = { it.pinnedSessionIds.toList() },
        ),
        AgentSettingDescriptor(
            key = "autoArchiveStaleEnabled",
            category = "sessions",
            description = "Archive chats that have been idle for autoArchiveStaleDays.",
            type = SettingType.BOOLEAN,
            read = { it.autoArchiveStaleEnabled },
        ),
        AgentSettingDescriptor(
            key = "autoArchiveStaleDays",
            category = "sessions",
            description = "Idle days before a chat is auto-archived.",
            type = SettingType.INTEGER,
            min = 1.0, max = 180.0,
            read = { it.autoArchiveStaleDays },
        ),
        AgentSettingDescriptor(
            key = "autoArchiveMaxSessionsEnabled",
            category = "sessions",
            description = "Archive the oldest chats beyond autoArchiveMaxSessions.",
            type = SettingType.BOOLEAN,
            read = { it.autoArchiveMaxSessionsEnabled },
        ),
        AgentSettingDescriptor(
            key = "autoArchiveMaxSessions",
            category = "sessions",
            description = "How many chats to keep before the oldest are auto-archived.",
            type = SettingType.INTEGER,
            min = 5.0, max = 500.0,
            read = { it.autoArchiveMaxSessions },
        ),

        // runtime
        AgentSettingDescriptor(
            key = "localRuntimeIdleStopEnabled",
            category = "runtime",
            description = "Stop the on-device runtime after it has been idle in the background (saves battery).",
            type = SettingType.BOOLEAN,
            read = { it.localRuntimeIdleStopEnabled },
        ),

        // voice
        AgentSettingDescriptor(
            key = "ttsEnabled",
            category = "voice",
            description = "Read agent replies aloud.",
            type = SettingType.BOOLEAN,
            read = { it.ttsEnabled },
        ),
        AgentSettingDescriptor(
            key = "ttsProvider",
            category = "voice",
            description = "Text-to-speech engine.",
            type = SettingType.ENUM,
            options = listOf("android", "openai", "elevenlabs"),
            read = { it.ttsProvider },
        ),
        AgentSettingDescriptor(
            key = "ttsAndroidEngine",
            category = "voice",
            description = "Package name of the Android TTS engine. null uses the system default.",
            type = SettingType.STRING,
            nullable = true,
            read = { it.ttsAndroidEngine },
        ),
        AgentSettingDescriptor(
            key = "ttsSpeechRate",
            category = "voice",
            description = "Speech rate multiplier.",
            type = SettingType.NUMBER,
            min = 0.5, max = 2.0,
            read = { it.ttsSpeechRate },
        ),
        AgentSettingDescriptor(
            key = "ttsPitch",
            category = "voice",
            description = "Speech pitch multiplier.",
            type = SettingType.NUMBER,
            min = 0.5, max = 2.0,
            read = { it.ttsPitch },
        ),
        AgentSettingDescriptor(
            key = "ttsOpenAiApiKey",
            category = "voice",
            description = "OpenAI API key for text-to-speech. Write-only: reads only report whether a key is set.",
            type = SettingType.STRING,
            secret = true,
            read = { it.openAiApiKey },
        ),
        AgentSettingDescriptor(
            key = "ttsOpenAiVoice",
            category = "voice",
            description = "OpenAI TTS voice name.",
            type = SettingType.STRING,
            read = { it.openAiVoice },
        ),
        AgentSettingDescriptor(
            key = "ttsOpenAiModel",
            category = "voice",
            description = "OpenAI TTS model id.",
            type = SettingType.STRING,
            read = { it.openAiModel },
        ),
        AgentSettingDescriptor(
            key = "ttsElevenLabsApiKey",
            category = "voice",
            description = "ElevenLabs API key. Write-only: reads only report whether a key is set.",
            type = SettingType.STRING,
            secret = true,
            read = { it.elevenLabsApiKey },
        ),
        AgentSettingDescriptor(
            key = "ttsElevenLabsVoiceId",
            category = "voice",
            description = "ElevenLabs voice id.",
            type = SettingType.STRING,
            read = { it.elevenLabsVoiceId },
        ),
        AgentSettingDescriptor(
            key = "ttsElevenLabsModel",
            category = "voice",
            description = "ElevenLabs model id.",
            type = SettingType.STRING,
            read = { it.elevenLabsModel },
        ),
        AgentSettingDescriptor(
            key = "ttsBargeInEnabled",
            category = "voice",
            description = "Let the user interrupt speech by talking.",
            type = SettingType.BOOLEAN,
            read = { it.ttsBargeInEnabled },
        ),
        AgentSettingDescriptor(
            key = "continuousConversation",
            category = "voice",
            description = "Keep listening after each spoken reply.",
            type = SettingType.BOOLEAN,
            read = { it.continuousConversation },
        ),
        AgentSettingDescriptor(
            key = "liveTranscriptEnabled",
            category = "voice",
            description = "Show a live transcript overlay while dictating.",
            type = SettingType.BOOLEAN,
            read = { it.liveTranscriptEnabled },
        ),
        AgentSettingDescriptor(
            key = "wakeWordEnabled",
            category = "voice",
            description = "Always-on wake word listening.",
            type = SettingType.BOOLEAN,
            protectedReason = "Needs the microphone permission and service start: turn it on in the AndCode app (Settings > Voice).",
            read = { it.wakeWordEnabled },
        ),
        AgentSettingDescriptor(
            key = "wakeWordPhrase",
            category = "voice",
            description = "Wake phrase.",
            type = SettingType.STRING,
            read = { it.wakeWordPhrase },
        ),
        AgentSettingDescriptor(
            key = "wakeWordSensitivity",
            category = "voice",
            description = "Wake word sensitivity, 0 (strict) to 1 (loose).",
            type = SettingType.NUMBER,
            min = 0.0, max = 1.0,
            read = { it.wakeWordSensitivity },
        ),
        AgentSettingDescriptor(
            key = "wakeWordModelLanguage",
            category = "voice",
            description = "Language of the offline wake word model. null follows the app language.",
            type = SettingType.STRING,
            nullable = true,
            read = { it.wakeWordModelLanguage },
        ),

        // security (toggles only the user may flip)
        AgentSettingDescriptor(
            key = "autoAcceptPermissions",
            category = "security",
            description = "Auto-approve every tool permission request from agents.",
            type = SettingType.BOOLEAN,
            protectedReason = PROTECTED_REASON,
            read = { it.autoAcceptPermissions },
        ),
        AgentSettingDescriptor(
            key = "guestBrowserAgentControlEnabled",
            category = "security",
            description = "Let agents drive the Guest Browser (and preview public https pages).",
            type = SettingType.BOOLEAN,
            protectedReason = PROTECTED_REASON,
            read = { it.guestBrowserAgentControlEnabled },
        ),
        AgentSettingDescriptor(
            key = "analyticsEnabled",
            category = "security",
            description = "Send anonymous usage analytics and crash reports.",
            type = SettingType.BOOLEAN,
            protectedReason = PROTECTED_REASON,
            read = { it.analyticsEnabled },
        ),
    )

    /**
     * associateBy keeps the last descriptor for a repeated key, so a duplicate key here would
     * silently hide the earlier entry from findDescriptor.
     */
    val byKey: Map<String, AgentSettingDescriptor> = descriptors.associateBy { it.key }

    /**
     * distinct keeps first-occurrence order, giving model, appearance, chat, sessions, runtime,
     * voice, security for the list above.
     */
    val categories: List<String> = descriptors.map { it.category }.distinct()

    /**
     * Unknown keys fail loudly rather than returning null, and the message points the caller to
     * settings_list for the valid keys.
     */
    fun findDescriptor(key: String): AgentSettingDescriptor =
        byKey[key] ?: throw IllegalArgumentException("unknown setting: $key (call settings_list for the available keys)")

    /** Runs [descriptor]'s validator on [value]. Throws [IllegalArgumentException] with the
     *  validator's message. */
    fun validate(descriptor: AgentSettingDescriptor, value: String) {
        // A validator signals failure by returning a non-null message and success by returning
        // null; a descriptor without a validator accepts any string. For example, a message "is
        // not valid" on selectedModel becomes: selectedModel: "x" is not valid.
        descriptor.validate?.invoke(value)?.let { throw IllegalArgumentException("${descriptor.key}: \"$value\" $it") }
    }

    /** The value [descriptor] reads from default settings, normalized like a live read. */
    fun defaultValue(descriptor: AgentSettingDescriptor): Any? {
        // Reading from a freshly constructed AgentSettings with no arguments yields whatever that
        // constructor defaults to, so the default tracks the settings class rather than being
        // stored in the descriptor.
        val read = descriptor.read(AgentSettings())
        // Normalized the same way as the live value in describe, so a caller can compare "value"
        // and "default" directly.
        return normalizeValue(read)
    }

    /**
     * Sorting makes set output stable regardless of iteration order, e.g. a set of "b" and "a"
     * becomes ["a", "b"]; lists and scalars pass through unchanged, so a list keeps its own order.
     */
    private fun normalizeValue(value: Any?): Any? = when (value) {
        is Set<*> -> value.map { it.toString() }.sorted() // sets become a sorted list of strings
        else -> value
    }

    /** Converts [value] to something [JSONObject] accepts: null becomes [JSONObject.NULL],
     *  collections become [JSONArray]s. */
    private fun toJsonValue(value: Any?): Any = when (value) {
        // JSONObject.put with a plain null would remove the key, so NULL is used to keep the key
        // present with an explicit JSON null.
        null -> JSONObject.NULL
        // Goes through the decimal text so 0.7f stays 0.7 rather than its widened double
        is Float -> value.toString().toDouble()
        is Collection<*> -> JSONArray(value.toList())
        else -> value
    }

    /** Formats a range bound: whole numbers without a fraction, a missing bound as "-inf/inf". */
    private fun formatNumber(value: Double?): String =
        if (value == null) {
            "-inf/inf"
        } else if (value == Math.rint(value)) {
            // Only reached when the value has no fractional part, e.g. 180.0 prints as "180" and
            // 12.0 as "12".
            value.toLong().toString()
        } else {
            // Fractional bounds keep Double's own text, e.g. 0.5 stays "0.5".
            value.toString()
        }

    /** Returns [value] as a `Double`, accepting a number or a numeric string; throws
     *  [IllegalArgumentException] for anything else or for a non-finite result. */
    internal fun toNumber(descriptor: AgentSettingDescriptor, value: Any?): Double {
        // Numeric strings are trimmed first, so " 1.5 " gives 1.5; booleans, lists and any other
        // type map to null and are rejected below.
        val number = when (value) {
            is Number -> value.toDouble()
            is String -> value.trim().toDoubleOrNull()
            else -> null
        }
        val finite = number?.takeIf { it.isFinite() } ?: throw IllegalArgumentException("${descriptor.key} must be a number")
        return finite
    }

    /** Range-checks [number] against [descriptor]'s min/max; throws [IllegalArgumentException]
     *  on an out-of-range value. Does not check `isWhole()` for INTEGER. */
    internal fun checkRange(descriptor: AgentSettingDescriptor, number: Double) {
        // A null bound means that side is open; each descriptor above sets both bounds or neither.
        val min = descriptor.min
        val max = descriptor.max
        // Bounds are inclusive: for uiFontSize, 12 and 22 pass while 22.5 fails. A fractional
        // value inside the range also passes for INTEGER settings here.
        if ((min != null && number < min) || (max != null && number > max)) {
            // With uiFontSize and 25 this reads "uiFontSize must be between 12 and 22"; an open
            // side prints as "-inf/inf".
            throw IllegalArgumentException("${descriptor.key} must be between ${formatNumber(min)} and ${formatNumber(max)}")
        }
    }

    /** Describes [descriptor] as JSON together with its current value in [prefs]. Secret
     *  settings only report whether a value is set. */
    @Throws(JSONException::class)
    fun describe(descriptor: AgentSettingDescriptor, prefs: AgentSettings): JSONObject {
        // Keys every entry carries; a setting counts as writable exactly when it has no
        // protectedReason.
        val json = JSONObject()
            .put("key", descriptor.key)
            .put("category", descriptor.category)
            .put("description", descriptor.description)
            .put("type", descriptor.type.wireName)
            .put("nullable", descriptor.nullable)
            .put("writable", descriptor.protectedReason == null)
        // Only ENUM descriptors above set options, so only they gain an "options" array.
        if (descriptor.options.isNotEmpty()) {
            json.put("options", JSONArray(descriptor.options))
        }
        // min and max are added only when set, so an absent key means an open bound rather than
        // zero.
        descriptor.min?.let { json.put("min", it) }
        descriptor.max?.let { json.put("max", it) }
        // Present only on non-writable settings, telling the caller why a write is refused.
        descriptor.protectedReason?.let { json.put("protectedReason", it) }
        // Secret entries never put the stored string into the JSON and also omit "default";
        // "value" is still present as null, so readers see the same key set.
        if (descriptor.secret) {
            // The safe cast turns a non-string read result into null, which is then reported as
            // not set.
            val value = descriptor.read(prefs) as? String
            // An empty string counts as unset, the same as null.
            json.put("secret", true).put("isSet", !value.isNullOrEmpty()).put("value", JSONObject.NULL)
        } else {
            // Same pipeline as defaultValue: sets are sorted into string lists before conversion,
            // and floats go through their decimal text, e.g. 0.7f becomes 0.7 instead of
            // 0.699999988079071.
            json.put("value", toJsonValue(normalizeValue(descriptor.read(prefs))))
            // Computed per call by building a fresh AgentSettings, so describing many settings
            // builds one default instance for each.
            json.put("default", toJsonValue(defaultValue(descriptor)))
        }
        return json
    }
}
