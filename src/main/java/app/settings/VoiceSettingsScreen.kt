/*
 * Renders the voice settings page as a scrolling column with three sections: speech output, wake
 * word and voice assistant. Every row reads the values passed in and reports changes through the
 * matching callback, so the caller owns all stored settings. The only local state is which dialog
 * is open, the wake-phrase words the recogniser does not know, and each slider's position while it
 * is being dragged. Tapping a row sets `picker`, and the `when` after the Scaffold draws that one
 * dialog over the page. Every dialog closes by resetting `picker` to null, whether it is dismissed
 * or a value is chosen.
 */
package app.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.agent.status.SessionClient
import app.install.Downloading
import app.install.Failed
import app.install.InstalledState
import app.install.InstallLanguages.languageFor
import app.install.Language
import app.install.VoskModelState
import app.settings3.ChoiceDialog
import app.settings3.TextInputDialog
import app.settings3.renderDivider
import app.settings3.renderSectionTitle
import app.settings3.renderSettingRow
import app.settings3.renderToggleRow
import app.voice.DiscoverServices
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeModel
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Sets the order of options in the provider dialog. The screen treats any stored provider other
 * than "openai" or "elevenlabs" as the Android engine, both in the row label and in which rows are
 * shown.
 */
private val TTS_PROVIDERS = listOf("android", "openai", "elevenlabs")

/** Which dialog of the voice page is open. */
private enum class VoicePicker {
    // Each value maps to exactly one branch of the `when (picker)` below. Adding a dialog needs a
    // new value here, a row that sets it, and a branch there.
    PROVIDER, ENGINE, OPENAI_KEY, OPENAI_VOICE, OPENAI_MODEL, ELEVENLABS_KEY, ELEVENLABS_VOICE, ELEVENLABS_MODEL,
    WAKE_PHRASE, WAKE_LANGUAGE, RUNTIME, MODEL, WORKSPACE,
}

/**
 * The voice page (route "settings-voice"): speech output (engine or cloud voice, rate, pitch and a
 * spoken sample in the state [previewState]), barge-in and continuous conversation, the wake word
 * (switch, phrase with the words its model does not know, sensitivity, model language and its
 * download) and what the voice assistant uses: the default-assistant setting, its connection
 * among [runtimes] (none: the selected one), its model among [models] (favourites first) and
 * its workspace folder. [androidEngines] are the installed engines as package to label.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VoiceSettingsScreen(
    ttsEnabled: Boolean,
    ttsProvider: String,
    ttsAndroidEngine: String?,
    androidEngines: List<Pair<String, String>>,
    ttsSpeechRate: Float,
    ttsPitch: Float,
    previewState: DiscoverServices,
    openAiApiKey: String,
    openAiVoice: String,
    openAiModel: String,
    elevenLabsApiKey: String,
    elevenLabsVoiceId: String,
    elevenLabsModel: String,
    bargeInEnabled: Boolean,
    continuousConversation: Boolean,
    wakeWordEnabled: Boolean,
    wakeWord: String,
    wakeWordSensitivity: Float,
    wakeWordLanguage: String?,
    voskModelStates: Map<Language, VoskModelState>,
    assistantRuntimeId: String?,
    models: List<OpenCodeModel>,
    runtimes: List<SessionClient>,
    assistantProviderId: String?,
    assistantModelId: String?,
    favoriteModels: Set<String>,
    assistantWorkspacePath: String,
    onTtsEnabledChange: (Boolean) -> Unit,
    onTtsProviderChange: (String) -> Unit,
    onTtsAndroidEngineChange: (String?) -> Unit,
    onTtsSpeechRateChange: (Float) -> Unit,
    onTtsPitchChange: (Float) -> Unit,
    onPreviewSpeech: () -> Unit,
    onOpenAiApiKeyChange: (String) -> Unit,
    onOpenAiVoiceChange: (String) -> Unit,
    onOpenAiModelChange: (String) -> Unit,
    onElevenLabsApiKeyChange: (String) -> Unit,
    onElevenLabsVoiceIdChange: (String) -> Unit,
    onElevenLabsModelChange: (String) -> Unit,
    onBargeInChange: (Boolean) -> Unit,
    onContinuousConversationChange: (Boolean) -> Unit,
    onWakeWordEnabledChange: (Boolean) -> Unit,
    onWakeWordChange: (String) -> Unit,
    unknownWakeWordWords: suspend (String) -> List<String>,
    onWakeWordSensitivityChange: (Float) -> Unit,
    onWakeWordLanguageChange: (String) -> Unit,
    onDownloadWakeWordModel: (String) -> Unit,
    onOpenAssistantSettings: () -> Unit,
    onAssistantRuntimeChange: (String?) -> Unit,
    onAssistantModelChange: (String?, String?) -> Unit,
    onToggleFavoriteModel: (String, String) -> Unit,
    onAssistantWorkspaceChange: (String?) -> Unit,
    onBack: () -> Unit,
) {
    // Null means no dialog is open. The state is held with plain `remember`, so an open dialog is
    // not restored if the activity is recreated.
    var picker by remember { mutableStateOf<VoicePicker?>(null) }
    // When `fromId` gives null, the device locale's language is used instead. This fallback then
    // drives the language row, the download button and the preselected entry in the language
    // dialog, even though nothing is stored yet.
    val language = Language.fromId(wakeWordLanguage) ?: languageFor(Locale.getDefault())
    // Starts empty, so the unknown-words hint appears only after the first lookup finishes and is
    // hidden in the meantime.
    var unknownWords by remember { mutableStateOf(emptyList<String>()) }
    // The words are looked up again whenever the phrase, the language or its model changes.
    LaunchedEffect(wakeWord, language, voskModelStates[language]) { unknownWords = unknownWakeWordWords(wakeWord) }
    // The dialogs are drawn after the Scaffold, outside it, so they overlay the whole page
    // including the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_voice)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.voice_settings_back)) }
                },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // The rows between the provider row and the first divider change with the chosen
            // provider. Rate, pitch, preview, barge-in and continuous conversation are shown for
            // every provider.
            renderSectionTitle(stringResource(R.string.voice_settings_section_speech)) {
                renderToggleRow(Icons.Filled.VolumeUp, stringResource(R.string.voice_settings_tts), ttsEnabled, onTtsEnabledChange)
                renderDivider()
                renderSettingRow(Icons.Filled.RecordVoiceOver, stringResource(R.string.voice_settings_provider), providerLabel(ttsProvider), onClick = { picker = VoicePicker.PROVIDER })
                when (ttsProvider) {
                    "openai" -> {
                        // The key row shows only whether a key is saved, never the key itself.
                        renderSettingRow(Icons.Filled.Key, stringResource(R.string.voice_settings_api_key), keyLabel(openAiApiKey), onClick = { picker = VoicePicker.OPENAI_KEY })
                        renderSettingRow(Icons.Filled.GraphicEq, stringResource(R.string.voice_settings_voice), openAiVoice, onClick = { picker = VoicePicker.OPENAI_VOICE })
                        renderSettingRow(Icons.Filled.Tune, stringResource(R.string.voice_settings_model), openAiModel, onClick = { picker = VoicePicker.OPENAI_MODEL })
                    }
                    "elevenlabs" -> {
                        renderSettingRow(Icons.Filled.Key, stringResource(R.string.voice_settings_api_key), keyLabel(elevenLabsApiKey), onClick = { picker = VoicePicker.ELEVENLABS_KEY })
                        // An empty voice id is shown as "not set" rather than as a blank subtitle.
                        renderSettingRow(Icons.Filled.GraphicEq, stringResource(R.string.voice_settings_voice_id), elevenLabsVoiceId.ifEmpty { stringResource(R.string.voice_settings_not_set) }, onClick = { picker = VoicePicker.ELEVENLABS_VOICE })
                        renderSettingRow(Icons.Filled.Tune, stringResource(R.string.voice_settings_model), elevenLabsModel, onClick = { picker = VoicePicker.ELEVENLABS_MODEL })
                    }
                    else -> {
                        // Looks up the stored package among the installed engines. A null package,
                        // or one no longer installed, shows the default-engine label. For example,
                        // with engines [("pkg.a", "A")] and a stored "pkg.b", the row reads as the
                        // default engine.
                        val engine = androidEngines.firstOrNull { it.first == ttsAndroidEngine }?.second ?: stringResource(R.string.voice_settings_engine_default)
                        renderSettingRow(Icons.Filled.GraphicEq, stringResource(R.string.voice_settings_engine), engine, onClick = { picker = VoicePicker.ENGINE })
                    }
                }
                renderDivider()
                // Rate and pitch share the range 0.5 to 2.0. The stored default of 1.0 is the
                // midpoint of neither, so the thumb starts left of centre.
                SliderRow(stringResource(R.string.voice_settings_rate), ttsSpeechRate, 0.5f..2.0f, onTtsSpeechRateChange)
                SliderRow(stringResource(R.string.voice_settings_pitch), ttsPitch, 0.5f..2.0f, onTtsPitchChange)
                renderDivider()
                // The subtitle follows `previewState`. A tap always calls `onPreviewSpeech`, even
                // while a sample is preparing or speaking.
                renderSettingRow(Icons.Filled.PlayArrow, stringResource(R.string.voice_settings_preview), previewLabel(previewState), onClick = onPreviewSpeech)
                renderDivider()
                renderToggleRow(Icons.Filled.Mic, stringResource(R.string.voice_settings_barge_in), bargeInEnabled, onBargeInChange, stringResource(R.string.voice_settings_barge_in_detail))
                renderDivider()
                renderToggleRow(Icons.AutoMirrored.Filled.Chat, stringResource(R.string.settings_continuous_conversation), continuousConversation, onContinuousConversationChange)
            }
            renderSectionTitle(stringResource(R.string.voice_settings_section_wake_word)) {
                renderToggleRow(Icons.Filled.Mic, stringResource(R.string.voice_settings_wake_word), wakeWordEnabled, onWakeWordEnabledChange)
                renderDivider()
                // Null when every word is known, which hides the second line. Otherwise the words
                // are joined with ", ", so ["foo", "bar"] fills the resource with "foo, bar".
                val unknown = if (unknownWords.isEmpty()) null else stringResource(R.string.voice_settings_unknown_words, unknownWords.joinToString(", "))
                // When there are unknown words, the subtitle has two lines: the phrase first, then
                // the hint.
                renderSettingRow(Icons.Filled.RecordVoiceOver, stringResource(R.string.voice_settings_wake_phrase), unknown?.let { "$wakeWord\n$it" } ?: wakeWord, onClick = { picker = VoicePicker.WAKE_PHRASE })
                // Sensitivity runs from 0 to 1, and the label shows it with two decimals.
                SliderRow(stringResource(R.string.voice_settings_sensitivity), wakeWordSensitivity, 0f..1f, onWakeWordSensitivityChange)
                renderDivider()
                // The subtitle pairs the language's own name with its model state, for example
                // "Deutsch · " followed by the installed label.
                renderSettingRow(Icons.Filled.Language, stringResource(R.string.voice_settings_wake_language), languageLabel(language) + " · " + modelStateLabel(voskModelStates[language]), onClick = { picker = VoicePicker.WAKE_LANGUAGE })
                val modelState = voskModelStates[language]
                if (modelState !is InstalledState && modelState !is Downloading) {
                    // Shown for a missing, failed or unrecognised state, so a failed download can
                    // be retried from here. It is hidden while installed or downloading. The code
                    // passed is the effective language, which may be the locale fallback.
                    renderSettingRow(Icons.Filled.Memory, stringResource(R.string.voice_settings_download_model), onClick = { onDownloadWakeWordModel(language.code) })
                }
            }
            renderSectionTitle(stringResource(R.string.voice_settings_section_assistant)) {
                // This row only opens the separate assistant settings; it holds no value of its
                // own.
                renderSettingRow(Icons.Filled.SmartToy, stringResource(R.string.settings_default_assistant), stringResource(R.string.voice_settings_default_assistant_detail), onClick = onOpenAssistantSettings)
                renderDivider()
                // A null id, or one that matches no runtime, shows the "selected connection"
                // label. In that case the assistant follows whichever connection is selected.
                val runtime = runtimes.firstOrNull { it.id == assistantRuntimeId }?.displayName ?: stringResource(R.string.voice_settings_selected_connection)
                renderSettingRow(Icons.Filled.Memory, stringResource(R.string.voice_settings_assistant_connection), runtime, onClick = { picker = VoicePicker.RUNTIME })
                renderDivider()
                // Both the provider id and the model id must match. A model with the same id under
                // another provider, or no stored model, shows the chat-model label.
                val model = models.firstOrNull { it.providerId == assistantProviderId && it.id == assistantModelId }?.name ?: stringResource(R.string.voice_settings_chat_model)
                renderSettingRow(Icons.Filled.Tune, stringResource(R.string.voice_settings_assistant_model), model, onClick = { picker = VoicePicker.MODEL })
                renderDivider()
                renderSettingRow(Icons.Filled.Folder, stringResource(R.string.voice_settings_assistant_workspace), assistantWorkspacePath.ifEmpty { stringResource(R.string.voice_settings_not_set) }, onClick = { picker = VoicePicker.WORKSPACE })
            }
        }
    }
    // Used both as the dismiss action and after each save, so every dialog closes the same way.
    val close = { picker = null }
    // Only one dialog exists at a time because `picker` holds a single value.
    when (picker) {
        // The selection callback first stores the new provider, then closes the dialog. The rows
        // below the provider row switch on the next composition.
        VoicePicker.PROVIDER -> ChoiceDialog(stringResource(R.string.voice_settings_provider), TTS_PROVIDERS, ttsProvider, { providerLabel(it) }, close) { onTtsProviderChange(it); close() }
        // A leading null option stands for the default engine. The label lambda maps null, and any
        // package not in the list, to the default-engine label.
        VoicePicker.ENGINE -> ChoiceDialog(stringResource(R.string.voice_settings_engine), listOf<String?>(null) + androidEngines.map { it.first }, ttsAndroidEngine, { id -> androidEngines.firstOrNull { it.first == id }?.second ?: stringResource(R.string.voice_settings_engine_default) }, close) { onTtsAndroidEngineChange(it); close() }
        // Each text dialog starts with the current stored value and passes the edited text to the
        // callback before closing.
        VoicePicker.OPENAI_KEY -> TextInputDialog(stringResource(R.string.voice_settings_api_key), openAiApiKey, close) { onOpenAiApiKeyChange(it); close() }
        VoicePicker.OPENAI_VOICE -> TextInputDialog(stringResource(R.string.voice_settings_voice), openAiVoice, close) { onOpenAiVoiceChange(it); close() }
        VoicePicker.OPENAI_MODEL -> TextInputDialog(stringResource(R.string.voice_settings_model), openAiModel, close) { onOpenAiModelChange(it); close() }
        VoicePicker.ELEVENLABS_KEY -> TextInputDialog(stringResource(R.string.voice_settings_api_key), elevenLabsApiKey, close) { onElevenLabsApiKeyChange(it); close() }
        VoicePicker.ELEVENLABS_VOICE -> TextInputDialog(stringResource(R.string.voice_settings_voice_id), elevenLabsVoiceId, close) { onElevenLabsVoiceIdChange(it); close() }
        VoicePicker.ELEVENLABS_MODEL -> TextInputDialog(stringResource(R.string.voice_settings_model), elevenLabsModel, close) { onElevenLabsModelChange(it); close() }
        VoicePicker.WAKE_PHRASE -> TextInputDialog(stringResource(R.string.voice_settings_wake_phrase), wakeWord, close) { onWakeWordChange(it); close() }
        // Lists every `Language` entry with the effective language preselected. Only the
        // language's code is passed on to be stored.
        VoicePicker.WAKE_LANGUAGE -> ChoiceDialog(stringResource(R.string.voice_settings_wake_language), Language.entries.toList(), language, { languageLabel(it) }, close) { onWakeWordLanguageChange(it.code); close() }
        // As with engines, a leading null entry means "use the selected connection" and is
        // labelled the same way as the row.
        VoicePicker.RUNTIME -> ChoiceDialog(stringResource(R.string.voice_settings_assistant_connection), listOf<String?>(null) + runtimes.map { it.id }, assistantRuntimeId, { id -> runtimes.firstOrNull { it.id == id }?.displayName ?: stringResource(R.string.voice_settings_selected_connection) }, close) { onAssistantRuntimeChange(it); close() }
        // Picking a model stores it and closes the dialog. Toggling a favourite goes to
        // `onToggleFavoriteModel` and leaves the dialog open.
        VoicePicker.MODEL -> ModelDialog(models, assistantProviderId, assistantModelId, favoriteModels, onToggleFavoriteModel, close) { providerId, modelId -> onAssistantModelChange(providerId, modelId); close() }
        VoicePicker.WORKSPACE -> TextInputDialog(stringResource(R.string.voice_settings_assistant_workspace), assistantWorkspacePath, close) { onAssistantWorkspaceChange(it); close() }
        // No dialog is open, so nothing is drawn.
        null -> Unit
    }
}

/** A slider row; the value is stored once the finger lifts. */
@Composable
private fun SliderRow(title: String, value: Float, range: ClosedFloatingPointRange<Float>, onChange: (Float) -> Unit) {
    // Keyed on `value`, so the local position resets whenever the stored value changes from
    // outside. While the user drags, only this local copy moves.
    var current by remember(value) { mutableFloatStateOf(value) }
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // Rounds to two decimals for display. For example, 0.756 becomes 75.6, which rounds to 76,
        // which shows as 0.76.
        Text("$title: " + (current * 100).roundToInt() / 100f, style = MaterialTheme.typography.bodyLarge)
        // `onChange` runs only when the drag or tap finishes, so the setting is written once per
        // gesture rather than on every frame.
        Slider(value = current, onValueChange = { current = it }, valueRange = range, onValueChangeFinished = { onChange(current) })
    }
}

/** The assistant's model: "the chat's model" first, then favourites, then the rest; the star marks favourites. */
@Composable
private fun ModelDialog(
    models: List<OpenCodeModel>,
    providerId: String?,
    modelId: String?,
    favorites: Set<String>,
    onToggleFavorite: (String, String) -> Unit,
    onDismiss: () -> Unit,
    onSelect: (String?, String?) -> Unit,
) {
    // The only button dismisses without changing anything. A choice takes effect only by tapping a
    // row or its radio button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.voice_settings_assistant_model)) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // The chat-model entry selects (null, null), which clears both ids.
                Row(modifier = Modifier.fillMaxWidth().clickable { onSelect(null, null) }, verticalAlignment = Alignment.CenterVertically) {
                    // Shown as selected whenever the model id is null, whatever the provider id
                    // is.
                    RadioButton(selected = modelId == null, onClick = { onSelect(null, null) })
                    Text(stringResource(R.string.voice_settings_chat_model))
                }
                // Sorting on a Boolean in descending order puts true, the favourites, first. The
                // sort is stable, so each group keeps the order of `models`.
                for (model in models.sortedByDescending { "${it.providerId}/${it.id}" in favorites }) {
                    // Builds the same "providerId/modelId" key that the favourites set is checked
                    // with in the sort above.
                    val favorite = "${model.providerId}/${model.id}" in favorites
                    Row(modifier = Modifier.fillMaxWidth().clickable { onSelect(model.providerId, model.id) }, verticalAlignment = Alignment.CenterVertically) {
                        // Selected only when both the provider id and the model id match the
                        // current choice.
                        RadioButton(selected = model.providerId == providerId && model.id == modelId, onClick = { onSelect(model.providerId, model.id) })
                        Text(model.name, modifier = Modifier.weight(1f))
                        // Toggling a favourite does not select the model. The list re-sorts once
                        // the caller passes in the updated favourites.
                        IconButton(onClick = { onToggleFavorite(model.providerId, model.id) }) {
                            Icon(if (favorite) Icons.Filled.Star else Icons.Filled.StarBorder, contentDescription = stringResource(R.string.voice_settings_favorite))
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) } },
    )
}

/**
 * The two cloud names are fixed strings. Any other provider id gets the localised Android label.
 */
@Composable
private fun providerLabel(provider: String): String = when (provider) {
    "openai" -> "OpenAI"
    "elevenlabs" -> "ElevenLabs"
    else -> stringResource(R.string.voice_settings_provider_android)
}

/**
 * A blank key, including one made only of whitespace, counts as not set.
 */
@Composable
private fun keyLabel(key: String): String = stringResource(if (key.isBlank()) R.string.voice_settings_not_set else R.string.voice_settings_key_saved)

/**
 * The `when` covers all four preview states. The idle state shows the row's explanatory text
 * instead of a status.
 */
@Composable
private fun previewLabel(state: DiscoverServices): String = stringResource(
    when (state) {
        DiscoverServices.PREPARING -> R.string.voice_settings_preview_preparing
        DiscoverServices.SPEAKING -> R.string.voice_settings_preview_speaking
        DiscoverServices.FAILED -> R.string.voice_settings_preview_failed
        DiscoverServices.IDLE -> R.string.voice_settings_preview_detail
    },
)

/**
 * Names the language in its own locale rather than the device's, so a tag such as "de" reads
 * "Deutsch" on any device. Unlike the other label helpers, this one is not composable.
 */
private fun languageLabel(language: Language): String = Locale.forLanguageTag(language.localeTag).let { it.getDisplayLanguage(it) }

/**
 * A known download fraction shows as a rounded percentage, so 0.426 becomes 43. A null fraction
 * uses the short downloading text. A null state, or any other state, counts as missing.
 */
@Composable
private fun modelStateLabel(state: VoskModelState?): String = when (state) {
    is InstalledState -> stringResource(R.string.voice_settings_model_installed)
    is Downloading -> state.fraction?.let { stringResource(R.string.voice_settings_model_progress, (it * 100).roundToInt()) } ?: stringResource(R.string.voice_settings_model_downloading_short)
    is Failed -> stringResource(R.string.voice_settings_model_failed)
    else -> stringResource(R.string.voice_settings_model_missing)
}
