/*
 * Builds the general settings screen as titled cards of rows and switches, plus the dialogs those
 * rows open. SettingsContent keeps one piece of state, the open picker. A row tap sets it, the
 * when block after the Scaffold shows the matching dialog, and each dialog's dismiss and cancel
 * paths clear it again. Every value shown comes in as a parameter and every change leaves through
 * a callback, so the screen stores no setting of its own. ChoiceDialog, SliderDialog and
 * TextInputDialog are internal and so visible across the module. The file shares the AppScreensKt
 * facade class with the row helpers.
 */
@file:JvmMultifileClass
@file:JvmName("AppScreensKt")

package app.settings3

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Extension
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FormatSize
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.locale.AppLocale
import com.dalvaro.andcode.R
import kotlin.math.roundToInt

/**
 * Theme ids handed to ThemeDialog's list; the Theme row prints the current id as stored, with no
 * label lookup.
 */
private val THEMES = listOf("dark", "light", "zinc", "midnight", "claude", "ghostty", "auto", "dynamic")
/**
 * Syntax theme ids; the picker labels each with the id unchanged, so a stored value not in this
 * list leaves no radio checked.
 */
private val SYNTAX_THEMES = listOf("one-dark", "monokai", "github-dark", "solarized-dark")
/**
 * Values passed to onSendBehaviorChanged; sendBehaviorLabel turns them into localized text for the
 * row and the picker.
 */
private val SEND_BEHAVIORS = listOf("interrupt", "queue")
/**
 * Code font weights offered by the weight picker; the row prints the chosen number itself, for
 * example 500.
 */
private val FONT_WEIGHTS = listOf(300, 400, 500, 600, 700)

/** Which picker of the general settings screen is open. */
private enum class SettingsPicker { AGENT, LANGUAGE, FONT_SIZE, FONT_WEIGHT, THEME, SYNTAX_THEME, SEND_BEHAVIOR, STALE_DAYS, MAX_SESSIONS }

/**
 * The general settings screen (route "settings"): links to every settings page and the app-wide
 * preferences with their setters. [appVersion] is shown at the bottom; tapping it runs
 * [onShowAbout]. [showCodeFontWeight] adds the code font weight row. While the app is not the
 * phone's assistant ([assistantRoleHeld] false) its row says how to choose it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsContent(
    assistantRoleHeld: Boolean,
    terminalEnabled: Boolean,
    onOpenSystemSettings: (Any?) -> Unit,
    analyticsEnabled: Boolean,
    onAnalyticsChanged: (Boolean) -> Unit,
    localRuntimeIdleStopEnabled: Boolean,
    onLocalRuntimeIdleStopChanged: (Boolean) -> Unit,
    appVersion: String,
    onOpenDrawer: () -> Unit,
    onOpenAssistantSettings: () -> Unit,
    onOpenVoice: () -> Unit,
    onOpenProviders: () -> Unit,
    onOpenAgents: () -> Unit,
    onOpenGitHub: () -> Unit,
    onOpenLocalRuntime: () -> Unit,
    onOpenGuestBrowser: () -> Unit,
    guestBrowserAgentControlEnabled: Boolean,
    onGuestBrowserAgentControlChanged: (Boolean) -> Unit,
    onOpenRemoteConnection: () -> Unit,
    onOpenWorkspaces: () -> Unit,
    onToggleTerminal: () -> Unit,
    onShowAbout: () -> Unit,
    onOpenMcp: () -> Unit,
    onOpenServerInfo: () -> Unit,
    onOpenLegal: () -> Unit,
    agentId: String?,
    onAgentIdChanged: (String) -> Unit,
    language: String,
    onLanguageChanged: (String) -> Unit,
    codeFontSize: Int,
    onCodeFontSizeChanged: (Int) -> Unit,
    codeFontWeight: Int,
    onCodeFontWeightChanged: (Int) -> Unit,
    theme: String,
    onThemeChanged: (String) -> Unit,
    showCodeFontWeight: Boolean = false,
    syntaxTheme: String,
    onSyntaxThemeChanged: (String) -> Unit,
    enterToSend: Boolean,
    onEnterToSendChanged: (Boolean) -> Unit,
    sendBehavior: String,
    onSendBehaviorChanged: (String) -> Unit,
    continuousConversation: Boolean,
    onContinuousConversationChanged: (Boolean) -> Unit,
    onOpenAgentInstructions: () -> Unit,
    autoArchiveStaleEnabled: Boolean,
    onAutoArchiveStaleChanged: (Boolean) -> Unit,
    autoArchiveStaleDays: Int,
    onAutoArchiveStaleDaysChanged: (Int) -> Unit,
    autoArchiveMaxSessionsEnabled: Boolean,
    onAutoArchiveMaxSessionsEnabledChanged: (Boolean) -> Unit,
    autoArchiveMaxSessions: Int,
    onAutoArchiveMaxSessionsChanged: (Int) -> Unit,
    wakeWordEnabled: Boolean,
) {
    // Which dialog is open, or null for none. A single value means at most one dialog shows at a
    // time, and remember keeps it across recompositions.
    var picker by remember { mutableStateOf<SettingsPicker?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onOpenDrawer) { Icon(Icons.Filled.Menu, contentDescription = stringResource(R.string.settings_open_menu)) }
                },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            // Each section is a titled card, and renderDivider calls go only between rows, never
            // after the last one.
            renderSectionTitle(stringResource(R.string.settings_section_connection)) {
                renderSettingRow(Icons.Filled.Cloud, stringResource(R.string.settings_remote_connection), onClick = onOpenRemoteConnection)
                renderDivider()
                renderSettingRow(Icons.Filled.Memory, stringResource(R.string.settings_local_runtime), onClick = onOpenLocalRuntime)
                renderDivider()
                renderSettingRow(Icons.Filled.Folder, stringResource(R.string.settings_workspaces), onClick = onOpenWorkspaces)
                renderDivider()
                renderSettingRow(Icons.Filled.Dns, stringResource(R.string.settings_server_info), onClick = onOpenServerInfo)
            }
            renderSectionTitle(stringResource(R.string.settings_section_agents)) {
                renderSettingRow(Icons.Filled.SmartToy, stringResource(R.string.settings_agents), onClick = onOpenAgents)
                renderDivider()
                renderSettingRow(Icons.Filled.Key, stringResource(R.string.settings_providers), onClick = onOpenProviders)
                renderDivider()
                renderSettingRow(Icons.Filled.Extension, stringResource(R.string.settings_mcp), onClick = onOpenMcp)
                renderDivider()
                renderSettingRow(Icons.Filled.Notes, stringResource(R.string.settings_agent_instructions), onClick = onOpenAgentInstructions)
                renderDivider()
                // A null agentId shows the localized automatic label. Tapping opens a free text
                // dialog rather than a list, so any id string can be typed.
                renderSettingRow(Icons.Filled.Person, stringResource(R.string.settings_default_agent), agentId ?: stringResource(R.string.settings_default_agent_auto), onClick = { picker = SettingsPicker.AGENT })
                renderDivider()
                renderSettingRow(Icons.Filled.Code, stringResource(R.string.settings_github), onClick = onOpenGitHub)
            }
            renderSectionTitle(stringResource(R.string.settings_section_appearance)) {
                // Shows the raw theme id, for example "midnight", not a translated name.
                renderSettingRow(Icons.Filled.Palette, stringResource(R.string.settings_theme), theme, onClick = { picker = SettingsPicker.THEME })
                renderDivider()
                // languageLabel turns the stored code into display text, for example "ja" into its
                // native name.
                renderSettingRow(Icons.Filled.Language, stringResource(R.string.settings_language), languageLabel(language), onClick = { picker = SettingsPicker.LANGUAGE })
                renderDivider()
                // The size goes through a resource that takes the number; the slider dialog limits
                // it to 10 to 20.
                renderSettingRow(Icons.Filled.FormatSize, stringResource(R.string.settings_code_font_size), stringResource(R.string.settings_sp_value, codeFontSize), onClick = { picker = SettingsPicker.FONT_SIZE })
                // The weight row and its leading divider appear or vanish together, so hiding the
                // row leaves no doubled divider.
                if (showCodeFontWeight) {
                    renderDivider()
                    renderSettingRow(Icons.Filled.TextFields, stringResource(R.string.settings_code_font_weight), codeFontWeight.toString(), onClick = { picker = SettingsPicker.FONT_WEIGHT })
                }
                renderDivider()
                renderSettingRow(Icons.Filled.Brush, stringResource(R.string.settings_syntax_theme), syntaxTheme, onClick = { picker = SettingsPicker.SYNTAX_THEME })
            }
            renderSectionTitle(stringResource(R.string.settings_section_chat)) {
                // Tapping the row or the switch both call onEnterToSendChanged with the negated
                // value; the row redraws only when enterToSend changes.
                renderToggleRow(Icons.Filled.Keyboard, stringResource(R.string.settings_enter_to_send), enterToSend, onEnterToSendChanged)
                renderDivider()
                renderSettingRow(Icons.AutoMirrored.Filled.Send, stringResource(R.string.settings_send_behavior), sendBehaviorLabel(sendBehavior), onClick = { picker = SettingsPicker.SEND_BEHAVIOR })
                renderDivider()
                renderToggleRow(Icons.AutoMirrored.Filled.Chat, stringResource(R.string.settings_continuous_conversation), continuousConversation, onContinuousConversationChanged)
            }
            renderSectionTitle(stringResource(R.string.settings_section_sessions)) {
                // The subtitle shows the day count even while the toggle is off, so the count
                // stays visible while its slider row is hidden.
                renderToggleRow(Icons.Filled.Archive, stringResource(R.string.settings_auto_archive_stale), autoArchiveStaleEnabled, onAutoArchiveStaleChanged, stringResource(R.string.settings_days_value, autoArchiveStaleDays))
                // The days row appears only while archiving is on. It sits directly under its
                // toggle with no divider between them.
                if (autoArchiveStaleEnabled) {
                    renderSettingRow(Icons.Filled.Archive, stringResource(R.string.settings_auto_archive_stale_days), stringResource(R.string.settings_days_value, autoArchiveStaleDays), onClick = { picker = SettingsPicker.STALE_DAYS })
                }
                renderDivider()
                // The subtitle is the bare count, for example "50", with no unit resource.
                renderToggleRow(Icons.Filled.Storage, stringResource(R.string.settings_auto_archive_max), autoArchiveMaxSessionsEnabled, onAutoArchiveMaxSessionsEnabledChanged, autoArchiveMaxSessions.toString())
                if (autoArchiveMaxSessionsEnabled) {
                    renderSettingRow(Icons.Filled.Storage, stringResource(R.string.settings_auto_archive_max_count), autoArchiveMaxSessions.toString(), onClick = { picker = SettingsPicker.MAX_SESSIONS })
                }
            }
            renderSectionTitle(stringResource(R.string.settings_section_voice)) {
                // The detail line reflects only wakeWordEnabled; the tap leads to onOpenVoice.
                renderSettingRow(Icons.Filled.Mic, stringResource(R.string.settings_voice), stringResource(if (wakeWordEnabled) R.string.settings_wake_word_on else R.string.settings_wake_word_off), onClick = onOpenVoice)
                renderDivider()
                // A null detail hides the second line, so once the assistant role is held the row
                // shows only its title.
                renderSettingRow(Icons.Filled.RecordVoiceOver, stringResource(R.string.settings_default_assistant), if (assistantRoleHeld) null else stringResource(R.string.voice_settings_default_assistant_detail), onClick = onOpenAssistantSettings)
            }
            renderSectionTitle(stringResource(R.string.settings_section_privacy)) {
                renderToggleRow(Icons.Filled.Insights, stringResource(R.string.settings_analytics), analyticsEnabled, onAnalyticsChanged)
                renderDivider()
                renderToggleRow(Icons.Filled.PowerSettingsNew, stringResource(R.string.settings_idle_stop), localRuntimeIdleStopEnabled, onLocalRuntimeIdleStopChanged, stringResource(R.string.settings_idle_stop_detail))
                renderDivider()
                renderToggleRow(Icons.Filled.Public, stringResource(R.string.settings_browser_agent_control), guestBrowserAgentControlEnabled, onGuestBrowserAgentControlChanged)
                renderDivider()
                renderSettingRow(Icons.Filled.Public, stringResource(R.string.settings_guest_browser), onClick = onOpenGuestBrowser)
                renderDivider()
                // The switch's requested value is discarded: the row and the switch both run
                // onToggleTerminal with no argument, and the shown state changes only when
                // terminalEnabled does.
                renderToggleRow(Icons.Filled.Code, stringResource(R.string.settings_terminal), terminalEnabled, { onToggleTerminal() })
                renderDivider()
                // Calls onOpenSystemSettings with null; what null selects is left to the callback.
                renderSettingRow(Icons.Filled.Info, stringResource(R.string.settings_app_permissions), onClick = { onOpenSystemSettings(null) })
            }
            renderSectionTitle(stringResource(R.string.settings_section_about)) {
                renderSettingRow(Icons.Filled.Info, stringResource(R.string.settings_app_version), appVersion, onClick = onShowAbout)
                renderDivider()
                renderSettingRow(Icons.Filled.Gavel, stringResource(R.string.settings_legal), onClick = onOpenLegal)
            }
        }
    }
    // Drawn after the Scaffold, so a dialog sits above the screen. Every branch except THEME
    // forwards the chosen value and then clears picker, which removes the dialog on the next
    // composition.
    when (picker) {
        // Prefills the field with the current id, or empty when it is null. TextInputDialog trims
        // the input and blocks blank input, so onAgentIdChanged gets only non-blank, trimmed text.
        SettingsPicker.AGENT -> TextInputDialog(stringResource(R.string.settings_default_agent), agentId.orEmpty(), { picker = null }) { onAgentIdChanged(it); picker = null }
        // Options come from AppLocale.SUPPORTED_LANGUAGES and use the same languageLabel as the
        // row.
        SettingsPicker.LANGUAGE -> ChoiceDialog(stringResource(R.string.settings_language), AppLocale.SUPPORTED_LANGUAGES, language, { languageLabel(it) }, { picker = null }) { onLanguageChanged(it); picker = null }
        // onThemeChanged is passed unwrapped, so picking a theme does not clear picker here. Only
        // ThemeDialog's close path does.
        SettingsPicker.THEME -> ThemeDialog(theme, onThemeChanged) { picker = null }
        SettingsPicker.SYNTAX_THEME -> ChoiceDialog(stringResource(R.string.settings_syntax_theme), SYNTAX_THEMES, syntaxTheme, { it }, { picker = null }) { onSyntaxThemeChanged(it); picker = null }
        SettingsPicker.SEND_BEHAVIOR -> ChoiceDialog(stringResource(R.string.settings_send_behavior), SEND_BEHAVIORS, sendBehavior, { sendBehaviorLabel(it) }, { picker = null }) { onSendBehaviorChanged(it); picker = null }
        // T is Int here, so the check compares weights with ==. If the current weight is not in
        // FONT_WEIGHTS, no radio is checked.
        SettingsPicker.FONT_WEIGHT -> ChoiceDialog(stringResource(R.string.settings_code_font_weight), FONT_WEIGHTS, codeFontWeight, { it.toString() }, { picker = null }) { onCodeFontWeightChanged(it); picker = null }
        // The range 10..20 gives the slider 9 inner steps, so 11 stops. A stored size outside the
        // range opens at the nearest end, for example 24 opens at 20.
        SettingsPicker.FONT_SIZE -> SliderDialog(stringResource(R.string.settings_code_font_size), codeFontSize, 10..20, { picker = null }) { onCodeFontSizeChanged(it); picker = null }
        // For 1..180 the slider gets 178 inner steps, one stop per whole day.
        SettingsPicker.STALE_DAYS -> SliderDialog(stringResource(R.string.settings_auto_archive_stale_days), autoArchiveStaleDays, 1..180, { picker = null }) { onAutoArchiveStaleDaysChanged(it); picker = null }
        // For 5..500 the slider gets 494 inner steps, so each whole count is its own stop.
        SettingsPicker.MAX_SESSIONS -> SliderDialog(stringResource(R.string.settings_auto_archive_max_count), autoArchiveMaxSessions, 5..500, { picker = null }) { onAutoArchiveMaxSessionsChanged(it); picker = null }
        null -> Unit
    }
}

/**
 * Only "system", "en" and "ja" get labels; any other code shows as stored. The two language names
 * are fixed strings in their own language, so they read the same in every UI locale.
 */
@Composable
private fun languageLabel(language: String): String = when (language) {
    "system" -> stringResource(R.string.settings_language_system)
    "en" -> "English"
    "ja" -> "日本語"
    else -> language
}

/**
 * Anything other than "queue", including an empty or unknown value, is labelled as interrupt.
 */
@Composable
private fun sendBehaviorLabel(behavior: String): String =
    stringResource(if (behavior == "queue") R.string.settings_send_queue else R.string.settings_send_interrupt)

/** The themes as the radio list of [ServerItemsContent] (kind 0: capitalised names), which closes the dialog through its open flag. */
@Composable
private fun ThemeDialog(theme: String, onThemeChanged: (String) -> Unit, onClose: () -> Unit) {
    // The flag handed to ServerItemsContent starts true; the dialog closes once something sets it
    // false.
    val open = remember { mutableStateOf(true) }
    // Keyed on the flag's value, so the effect reruns on each change. On first composition the
    // flag is true and nothing happens.
    LaunchedEffect(open.value) { if (!open.value) onClose() }
    // The only button closes without a change of its own; a theme pick goes straight to
    // onThemeChanged.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(stringResource(R.string.settings_theme)) },
        text = { ServerItemsContent(THEMES, onThemeChanged, open, theme, 0)() },
        confirmButton = { TextButton(onClick = onClose) { Text(stringResource(android.R.string.cancel)) } },
    )
}

/** A list of options with the current one checked; picking one runs [onSelect]. */
@Composable
internal fun <T> ChoiceDialog(title: String, options: List<T>, selected: T, label: @Composable (T) -> String, onDismiss: () -> Unit, onSelect: (T) -> Unit) {
    // Holds no state: the checked option is whatever selected is, so the check moves only when the
    // caller passes a new value. Dismissing never calls onSelect.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Options are drawn in list order inside a scrolling column, so every option stays
                // reachable however long the list is.
                for (option in options) {
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(option) }.padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The radio takes its own taps, so it also calls onSelect. The check uses
                        // option == selected, so with no equal option none is checked.
                        RadioButton(selected = option == selected, onClick = { onSelect(option) })
                        Text(label(option), style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) } },
    )
}

/** A slider over whole numbers in [range]; the value is applied when confirmed. */
@Composable
internal fun SliderDialog(title: String, value: Int, range: IntRange, onDismiss: () -> Unit, onConfirm: (Int) -> Unit) {
    // Seeded once from value clamped into range, for example 0 with 1..180 starts at 1. remember
    // has no key, so a new value passed in while the dialog stays open is not picked up.
    var current by remember { mutableFloatStateOf(value.coerceIn(range).toFloat()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // Shows the rounded position, for example 12.6 reads as 13. Confirm sends that
                // same rounded number.
                Text(current.roundToInt().toString(), style = MaterialTheme.typography.titleMedium)
                // steps counts the stops between the two ends, so last - first - 1 puts one stop
                // on each whole number. For a one-value range that count would be -1, so it is
                // floored at 0.
                Slider(
                    value = current,
                    onValueChange = { current = it },
                    valueRange = range.first.toFloat()..range.last.toFloat(),
                    steps = (range.last - range.first - 1).coerceAtLeast(0),
                )
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(current.roundToInt()) }) { Text(stringResource(android.R.string.ok)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) } },
    )
}

/** A single text field; blank input is not accepted. */
@Composable
internal fun TextInputDialog(title: String, value: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // Seeded once from value; edits stay local until confirm. Confirm trims them, for example "
    // abc " sends "abc", and OK stays disabled while the text is empty or only spaces.
    var text by remember { mutableStateOf(value) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = text, onValueChange = { text = it }, singleLine = true) },
        confirmButton = { TextButton(onClick = { onConfirm(text.trim()) }, enabled = text.isNotBlank()) { Text(stringResource(android.R.string.ok)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) } },
    )
}
