/*
 * Keeps the app's agent settings as one immutable AgentSettingsState snapshot, built once from
 * SharedPreferences when the store is constructed and then replaced by the setters. Each setter
 * writes its preference key first and then swaps in a copied state through
 * MutableStateFlow.update, so collectors of settingsFlow get a new object per change. Most setters
 * go through the generic updateSettings helper, which picks the typed put call from the runtime
 * type of the value. Model selection, favorites, hidden models, pinned sessions and Codex fast
 * mode build their own edits. Numbers with a range are clamped before either write, so both copies
 * hold the same clamped value.
 */
package app.settings2

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import preferences.SettingsPreferences

/**
 * Per-preference setters backed by `SharedPreferences`. Every setter persists
 * the new value (`apply()`) and updates the `_settings` state flow, so the
 * stored value and the in-memory snapshot stay in lockstep.
 */
class SettingsStore(val config: SettingsPreferences) {

    /**
     * This is a getter, so every access asks config for its sharedPreferences instead of caching
     * one instance; the initializer below and every setter go through it.
     */
    val prefs: SharedPreferences
        get() = config.sharedPreferences

    /**
     * Runs once at construction from whatever is already stored; each second argument is the value
     * used when the key is absent. getString is declared nullable, so the elvis fallbacks repeat
     * the default to give the non-null fields a value; for example, an absent "theme" yields
     * "dark". Only recentModels and codexFastMode come from config helpers rather than from a
     * direct key read.
     */
    val _settings: MutableStateFlow<AgentSettingsState> = MutableStateFlow(
        AgentSettingsState(
            selectedProviderId = prefs.getString("provider_id", null),
            selectedModelId = prefs.getString("model_id", null),
            selectedAgentId = prefs.getString("agent_id", null),
            ttsEnabled = prefs.getBoolean("tts_enabled", true),
            ttsProvider = prefs.getString("tts_provider", "android") ?: "android",
            ttsAndroidEngine = prefs.getString("tts_android_engine", null),
            ttsSpeechRate = prefs.getFloat("tts_speech_rate", 1.0f),
            ttsPitch = prefs.getFloat("tts_pitch", 1.0f),
            ttsOpenAiApiKey = prefs.getString("tts_openai_api_key", "") ?: "",
            ttsOpenAiVoice = prefs.getString("tts_openai_voice", "alloy") ?: "alloy",
            ttsOpenAiModel = prefs.getString("tts_openai_model", "gpt-4o-mini-tts") ?: "gpt-4o-mini-tts",
            ttsElevenLabsApiKey = prefs.getString("tts_elevenlabs_api_key", "") ?: "",
            ttsElevenLabsVoiceId = prefs.getString("tts_elevenlabs_voice_id", "") ?: "",
            ttsElevenLabsModel = prefs.getString("tts_elevenlabs_model", "eleven_multilingual_v2") ?: "eleven_multilingual_v2",
            ttsBargeInEnabled = prefs.getBoolean("tts_barge_in_enabled", true),
            continuousConversationEnabled = prefs.getBoolean("continuous_conversation", false),
            wakeWordEnabled = prefs.getBoolean("wake_word_enabled", false),
            wakeWordPhrase = prefs.getString("wake_word_phrase", null) ?: "hey and code",
            wakeWordSensitivity = prefs.getFloat("wake_word_sensitivity", 0.7f),
            wakeWordModelLanguage = prefs.getString(
                "wake_word_model_language",
                null,
            ),
            autoAcceptPermissionsEnabled = prefs.getBoolean("auto_accept_permissions", false),
            favoriteModels = prefs.getStringSet("favorite_models", emptySet()) ?: emptySet(),
            pinnedSessions = prefs.getStringSet("pinned_sessions", emptySet()) ?: emptySet(),
            recentModels = config.readRecentModels(),
            hiddenModels = prefs.getStringSet("hidden_models", emptySet()) ?: emptySet(),
            theme = prefs.getString("theme", "dark") ?: "dark",
            uiFontSize = prefs.getInt("ui_font_size", 16),
            codeFontSize = prefs.getInt("code_font_size", 12),
            codeFontWeight = prefs.getInt("code_font_weight", 400),
            syntaxTheme = prefs.getString("syntax_theme", "one-dark") ?: "one-dark",
            toolCallDetailLevel = prefs.getString("tool_call_detail_level", "detailed") ?: "detailed",
            autoExpandReasoning = prefs.getBoolean("auto_expand_reasoning", false),
            codexFastMode = config.readCodexFastMode(),
            sendBehavior = prefs.getString("send_behavior", "interrupt") ?: "interrupt",
            enterToSend = prefs.getBoolean("enter_to_send", false),
            sidebarGrouping = prefs.getString("sidebar_grouping", "project") ?: "project",
            workspaceTitleSource = prefs.getString("workspace_title_source", "title") ?: "title",
            language = prefs.getString("language", "system") ?: "system",
            liveTranscriptEnabled = prefs.getBoolean("live_transcript_enabled", false),
            analyticsEnabled = prefs.getBoolean("analytics_enabled", false),
            agentInstructions = prefs.getString("agent_instructions", "") ?: "",
            guestBrowserAgentControlEnabled = prefs.getBoolean("guest_browser_agent_control", false),
            localRuntimeIdleStopEnabled = prefs.getBoolean("local_runtime_idle_stop_enabled", true),
            autoArchiveStaleEnabled = prefs.getBoolean("auto_archive_stale_enabled", false),
            autoArchiveStaleDays = prefs.getInt("auto_archive_stale_days", 30),
            autoArchiveMaxSessionsEnabled = prefs.getBoolean("auto_archive_max_sessions_enabled", false),
            autoArchiveMaxSessions = prefs.getInt("auto_archive_max_sessions", 50),
        ),
    )
    /**
     * Read-only view of the same flow, so observers see every copy the setters publish; as with
     * any StateFlow, a new state equal to the current one is not emitted again.
     */
    val settingsFlow: StateFlow<AgentSettingsState> = _settings.asStateFlow()

    // ---- Core settings -------------------------------------------------

    fun setSelectedAgent(agentId: String?) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this sees the new id; a null id removes the key, and the
        // initializer then reads it back as null.
        prefs.edit().putString("agent_id", agentId).apply()
        _settings.update { it.copy(selectedAgentId = agentId) }
    }

    fun setSelectedModel(providerId: String?, modelId: String?) {
        // The two keys are written by separate editors, each applied on its own; the single flow
        // update below is what changes both fields together.
        prefs.edit().putString("provider_id", providerId).apply()
        prefs.edit().putString("model_id", modelId).apply()
        // Push a single state update so observers see provider
        // and model change together (no partial intermediate state).
        _settings.update {
            it.copy(
                selectedProviderId = providerId,
                selectedModelId = modelId,
            )
        }
        // Update recent models list (most recent first, max 3)
        if (providerId != null && modelId != null) {
            // The entry joins both ids with a slash, for example provider "p" and model "m" give
            // "p/m"; favorites and hidden models use the same format.
            val key = "$providerId/$modelId"
            val current = config.readRecentModels()
            // Moves the key to the front, drops any older copy and keeps three entries. With
            // ["a/x","b/y","c/z"], selecting "b/y" gives ["b/y","a/x","c/z"], and selecting "d/w"
            // gives ["d/w","a/x","b/y"], so "c/z" falls off.
            val updated = (listOf(key) + current.filter { it != key }).take(3)
            // Persist with the same cap of 3 as the in-memory value.
            prefs.edit().putString(
                "recent_models",
                updated.take(3).joinToString("\n"),
            ).apply()
            // This runs only when both ids are non-null, so clearing either one leaves the recent
            // list as it was.
            _settings.update { it.copy(recentModels = updated) }
        }
    }

    // ---- TTS ----------------------------------------------------------

    private fun <T> updateSettings(prefsKey: String, value: T, transform: AgentSettingsState.(T) -> AgentSettingsState) {
        // The edit is applied before the flow update, so a collector that reacts to the new state
        // and reads prefs finds the new value already there.
        prefs.edit().apply {
            // Every caller passes a Boolean, String, Int or Float, or null from the two nullable
            // String setters (Android engine and wake-word model language).
            when (value) {
                is Boolean -> putBoolean(prefsKey, value)
                is String -> putString(prefsKey, value)
                is Int -> putInt(prefsKey, value)
                is Float -> putFloat(prefsKey, value)
                // Removing the key makes the next construction fall back to the initializer's
                // default, while the transform still receives null for the snapshot.
                null -> remove(prefsKey)
            }
        }.apply()
        // transform is an extension on the state, so each caller's copy lambda runs against the
        // current snapshot inside update, which retries if another update wins the race.
        _settings.update { it.transform(value) }
    }

    fun setTtsEnabled(enabled: Boolean) = updateSettings("tts_enabled", enabled) { copy(ttsEnabled = it) }

    fun setTtsProvider(provider: String) {
        updateSettings("tts_provider", provider) { copy(ttsProvider = it) }
    }

    fun setTtsAndroidEngine(engine: String?) {
        // Passing null removes the stored engine, and the snapshot field becomes null, which
        // matches the initializer's null default.
        updateSettings("tts_android_engine", engine) { copy(ttsAndroidEngine = it) }
    }

    /** Clamped to 0.5..2.0 before persisting. */
    fun setTtsSpeechRate(rate: Float) {
        // For example, 3.0 becomes 2.0 and 0.2 becomes 0.5; only the clamped value is stored and
        // published.
        val clamped = rate.coerceIn(0.5f, 2.0f)
        updateSettings("tts_speech_rate", clamped) { copy(ttsSpeechRate = it) }
    }

    /** Clamped to 0.5..2.0 before persisting. */
    fun setTtsPitch(pitch: Float) {
        // For example, 0.1 becomes 0.5; the initializer's default of 1.0 already lies inside the
        // range.
        val clamped = pitch.coerceIn(0.5f, 2.0f)
        updateSettings("tts_pitch", clamped) { copy(ttsPitch = it) }
    }

    /**
     * The key is kept as an ordinary string preference, and its snapshot default is an empty
     * string when the key is absent.
     */
    fun setTtsOpenAiApiKey(apiKey: String) = updateSettings("tts_openai_api_key", apiKey) { copy(ttsOpenAiApiKey = it) }

    fun setTtsOpenAiVoice(voice: String) = updateSettings("tts_openai_voice", voice) { copy(ttsOpenAiVoice = it) }

    fun setTtsOpenAiModel(model: String) = updateSettings("tts_openai_model", model) { copy(ttsOpenAiModel = it) }

    /**
     * Like the voice id below, this defaults to an empty string when the key is absent.
     */
    fun setTtsElevenLabsApiKey(apiKey: String) = updateSettings("tts_elevenlabs_api_key", apiKey) { copy(ttsElevenLabsApiKey = it) }

    fun setTtsElevenLabsVoiceId(voiceId: String) = updateSettings("tts_elevenlabs_voice_id", voiceId) { copy(ttsElevenLabsVoiceId = it) }

    fun setTtsElevenLabsModel(model: String) = updateSettings("tts_elevenlabs_model", model) { copy(ttsElevenLabsModel = it) }

    /** TTS barge-in toggle. */
    fun setTtsBargeInEnabled(enabled: Boolean) = updateSettings("tts_barge_in_enabled", enabled) { copy(ttsBargeInEnabled = it) }

    /** Toggle for continuous-conversation mode. */
    fun setContinuousConversation(enabled: Boolean) = updateSettings("continuous_conversation", enabled) { copy(continuousConversationEnabled = it) }

    /** Persist whether the wake-word listener is enabled. */
    fun setWakeWordEnabled(enabled: Boolean) = updateSettings("wake_word_enabled", enabled) { copy(wakeWordEnabled = it) }

    fun setWakeWordPhrase(phrase: String) {
        updateSettings("wake_word_phrase", phrase) { copy(wakeWordPhrase = it) }
    }

    /** Clamped to 0.0..1.0 before persisting. */
    fun setWakeWordSensitivity(sensitivity: Float) {
        // For example, 1.3 becomes 1.0 and -0.2 becomes 0.0; the default of 0.7 lies inside the
        // range.
        val clamped = sensitivity.coerceIn(0.0f, 1.0f)
        updateSettings("wake_word_sensitivity", clamped) { copy(wakeWordSensitivity = it) }
    }

    /** Stores the language selected for the wake-word model; `null` clears it. */
    fun setWakeWordModelLanguage(language: String?) {
        // Same null path as the Android engine: the key is removed and the field becomes null.
        updateSettings("wake_word_model_language", language) { copy(wakeWordModelLanguage = it) }
    }

    // ---- Models -------------------------------------------------------

    fun toggleFavoriteModel(providerId: String, modelId: String) {
        // Built in the same provider/model format as the recent list, so one id pair maps to the
        // same entry across favorites, hidden and recent models.
        val key = "$providerId/$modelId"
        val current = _settings.value.favoriteModels
        // This is a toggle: if "p/m" is already present it is removed, otherwise it is added.
        // Calling it twice restores the original set.
        val updated = if (key in current) current - key else current + key
        prefs.edit().putStringSet("favorite_models", updated).apply()
        _settings.update { it.copy(favoriteModels = updated) }
    }

    fun toggleHiddenModel(providerId: String, modelId: String) {
        val key = "$providerId/$modelId"
        // The current set is read from the snapshot, not from prefs, so the toggle works against
        // what observers last saw.
        val current = _settings.value.hiddenModels
        val updated = if (key in current) current - key else current + key
        prefs.edit().putStringSet("hidden_models", updated).apply()
        _settings.update { it.copy(hiddenModels = updated) }
    }

    fun updatePinnedSessions(ids: Set<String>, pinned: Boolean) {
        // Pinning adds all ids as a set union and unpinning removes them as a difference. With
        // {a,b}, pinning {b,c} gives {a,b,c} and unpinning {a,z} gives {b}; repeated ids change
        // nothing.
        val updated = if (pinned) _settings.value.pinnedSessions + ids
        else _settings.value.pinnedSessions - ids
        // The set is written even when ids is empty, in which case the stored contents stay the
        // same.
        prefs.edit().putStringSet("pinned_sessions", updated).apply()
        _settings.update { it.copy(pinnedSessions = updated) }
    }

    /** Maximum-count for the auto-archive cap. Clamped to 5..500 before
        persisting. */
    fun setAutoArchiveMaxSessions(value: Int) {
        // For example, 2 becomes 5 and 1000 becomes 500; the default of 50 lies inside the range.
        val clamped = value.coerceIn(
            5,
            500,
        )
        updateSettings("auto_archive_max_sessions", clamped) { copy(autoArchiveMaxSessions = it) }
    }

    fun setAutoArchiveMaxSessionsEnabled(enabled: Boolean) = updateSettings("auto_archive_max_sessions_enabled", enabled) { copy(autoArchiveMaxSessionsEnabled = it) }

    /** Threshold for the auto-archive stale-session rule. Clamped to
        1..180 days before persisting. */
    fun setAutoArchiveStaleDays(value: Int) {
        // For example, 0 becomes 1 and 365 becomes 180; the default of 30 lies inside the range.
        val clamped = value.coerceIn(
            1,
            180,
        )
        updateSettings("auto_archive_stale_days", clamped) { copy(autoArchiveStaleDays = it) }
    }

    fun setAutoArchiveStaleEnabled(enabled: Boolean) = updateSettings("auto_archive_stale_enabled", enabled) { copy(autoArchiveStaleEnabled = it) }

    fun setAutoExpandReasoning(expanded: Boolean) = updateSettings("auto_expand_reasoning", expanded) { copy(autoExpandReasoning = it) }

    // ---- UI -----------------------------------------------------------

    fun setCodeFontSize(size: Int) = updateSettings("code_font_size", size) { copy(codeFontSize = it) }

    /**
     * Set (or clear, when `value == null`) the Codex fast-mode override.
     *
     * `null` deletes the key from SharedPreferences.
     */
    fun setCodexFastMode(value: Boolean?) {
        prefs.edit().apply {
            // The value has three states: true, false, or no stored key at all, and the snapshot's
            // codexFastMode is nullable to carry the third.
            if (value == null) remove("codex_fast_mode") else putBoolean("codex_fast_mode", value)
        }.apply()
        // The snapshot takes the value as passed rather than re-reading it through
        // config.readCodexFastMode, which only the initializer calls.
        _settings.update { it.copy(codexFastMode = value) }
    }

    fun setEnterToSend(enabled: Boolean) = updateSettings("enter_to_send", enabled) { copy(enterToSend = it) }

    fun setGuestBrowserAgentControl(enabled: Boolean) = updateSettings("guest_browser_agent_control", enabled) { copy(guestBrowserAgentControlEnabled = it) }

    /** The chat's switch: every tool permission request is approved without asking. */
    fun setAutoAcceptPermissions(enabled: Boolean) = updateSettings("auto_accept_permissions", enabled) { copy(autoAcceptPermissionsEnabled = it) }

    /**
     * Persists the requested app-language tag verbatim.
     */
    fun setLanguage(language: String) {
        // The tag is stored as given, with no check; when the key is absent the initializer uses
        // "system".
        updateSettings("language", language) { copy(language = it) }
    }

    /** Toggle the local runtime idle auto-stop. */
    fun setLocalRuntimeIdleStopEnabled(enabled: Boolean) = updateSettings("local_runtime_idle_stop_enabled", enabled) { copy(localRuntimeIdleStopEnabled = it) }

    /**
     * Persist the send-behavior choice.
     */
    fun setSendBehavior(behavior: String) {
        // The behavior is stored as given; when the key is absent the initializer uses
        // "interrupt".
        updateSettings("send_behavior", behavior) { copy(sendBehavior = it) }
    }

    fun setSyntaxTheme(theme: String) {
        updateSettings("syntax_theme", theme) { copy(syntaxTheme = it) }
    }

    fun setTheme(theme: String) {
        updateSettings("theme", theme) { copy(theme = it) }
    }

    fun setToolCallDetailLevel(level: String) {
        // The level is stored as given; when the key is absent the initializer uses "detailed".
        updateSettings("tool_call_detail_level", level) { copy(toolCallDetailLevel = it) }
    }

    /**
     * The size is stored unclamped, unlike the code font weight; the default is 16.
     */
    fun setUiFontSize(size: Int) = updateSettings("ui_font_size", size) { copy(uiFontSize = it) }

    // ---- Names other callers use -----------------------------------

    /** The state flow itself, for callers that update a value written directly to preferences. */
    val state: MutableStateFlow<AgentSettingsState> get() = _settings

    /**
     * This alias writes the same key and state field as setCodexFastMode, including removing the
     * key on null.
     */
    fun setFastMode(value: Boolean?) = setCodexFastMode(value)

    fun setAnalyticsEnabled(enabled: Boolean) = updateSettings("analytics_enabled", enabled) { copy(analyticsEnabled = it) }

    /**
     * This alias writes the same key and field as setGuestBrowserAgentControl.
     */
    fun setGuestBrowserAgentControlEnabled(enabled: Boolean) = setGuestBrowserAgentControl(enabled)

    fun setLiveTranscriptEnabled(enabled: Boolean) = updateSettings("live_transcript_enabled", enabled) { copy(liveTranscriptEnabled = it) }

    /**
     * The weight is clamped inline, so 950 becomes 900 and 50 becomes 100; the default of 400 lies
     * inside the range.
     */
    fun setCodeFontWeight(weight: Int) = updateSettings("code_font_weight", weight.coerceIn(100, 900)) { copy(codeFontWeight = it) }

    /**
     * The text is stored as given, and the default is an empty string when the key is absent.
     */
    fun setAgentInstructions(text: String) = updateSettings("agent_instructions", text) { copy(agentInstructions = it) }
}
