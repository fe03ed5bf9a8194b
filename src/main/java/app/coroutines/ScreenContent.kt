/*
 * Turns app state objects into Compose UI: whole screens, rows, labels and status indicators built
 * from Material 3 parts. MainActivityContent reads three flows from the prompt manager and drives
 * a snackbar, an assistant overlay and two usage-prompt dialogs from them. It calls back into the
 * activity and the prompt manager as each is shown, confirmed or dismissed. The other composables
 * are stateless: each takes one model object and renders it, falling back to a string resource
 * where a field may be null or blank. ScreenContent and the private Composer.call helper let the
 * activity hand MainActivityContent to code that expects a plain function of a composer and change
 * flags.
 */
package app.coroutines

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.assistant.AssistantOverlay
import app.chat.ChatImageSource
import app.chat.ChatState
import app.chat.PermissionModeOption
import app.chat.SubagentInfo
import app.filetype.ActivityStatus
import app.filetype.FileTypeIcon
import app.filetype.RuntimeOperationPresentation
import app.ui.GitHubReference
import app.settings3.GitHubRepo
import app.runtime.RuntimeInstallProgress
import app.agent.status.RuntimeStatus
import app.settings3.CredentialItem
import app.settings3.ProviderApiKeyState
import app.settings3.ProviderAuthDialogState
import app.settings3.SettingsViewModel
import app.settings3.StatusIndicator
import app.settings3.TrailingText
import app.settings3.UsagePromptDialog
import app.settings3.renderProviderStatus
import app.theme.Dimensions
import app.ui.CodeViewerError
import app.ui.FilePreviewError
import app.voice.ListenState as SpeechState
import app.webview.UrlTarget
import com.dalvaro.andcode.MainActivity
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeSkill
import com.dalvaro.andcode.core.api.ProviderAuthOption
import com.dalvaro.andcode.core.api.ProviderAuthPrompt
import com.dalvaro.andcode.core.api.QuestionPrompt
import com.dalvaro.andcode.core.api.RunRetry
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

@Composable
internal fun MainActivityContent(activity: MainActivity) {
    // The three flows are collected as Compose state, so any change to the prompt state or the two
    // flags recomposes this function and restarts whichever effect is keyed on the changed flag.
    val promptState by activity.appViewModel.promptManager.state.collectAsState()
    val showSecondPrompt by activity.appViewModel.promptManager.showSecondPrompt.collectAsState()
    val showMessage by activity.appViewModel.promptManager.showMessage.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // The text is resolved here, during composition, because stringResource is composable and
    // cannot be called inside the LaunchedEffect coroutine below.
    val message = stringResource(2131755568)
    // Keyed on showMessage, so the effect restarts only when the flag changes. showSnackbar
    // suspends until the snackbar is dismissed or times out, and only then is onMessageShown
    // called. If the flag turns false first, the coroutine is cancelled and onMessageShown is not
    // called.
    LaunchedEffect(showMessage) {
        if (showMessage) {
            snackbarHostState.showSnackbar(message)
            activity.appViewModel.promptManager.onMessageShown()
        }
    }
    // Runs once each time showSecondPrompt becomes true, not on every recomposition, so the
    // activity is told about each showing of the second prompt once.
    LaunchedEffect(showSecondPrompt) {
        if (showSecondPrompt) {
            activity.onSecondPromptShown()
        }
    }
    // Children are stacked in order, so the snackbar host sits above the overlay, at the bottom
    // centre with 16dp padding.
    Box {
        AssistantOverlay(
            activity::openAssistantSettings,
            activity.isAssistantVisible,
            state = activity.assistantState,
            onClose = { activity.hideAssistant() },
        )
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(16.dp))
    }
    // Both dialogs read the same stargazer count and differ only in the boolean argument and their
    // callbacks. Nothing here stops both being shown at once when both flags are true.
    if (activity.showUsagePrompt) {
        UsagePromptDialog(
            promptState.stargazersCount,
            false,
            { activity.onUsagePromptConfirmed() },
            { activity.onUsagePromptDismissed() },
        )
    }
    if (showSecondPrompt) {
        val promptManager = activity.appViewModel.promptManager
        UsagePromptDialog(
            promptState.stargazersCount,
            true,
            { activity.onSecondPromptConfirmed() },
            promptManager::dismissSecondPrompt,
        )
    }
}

@Composable
internal fun VoiceButtonContent(state: SpeechState) {
    // The mic icon shows in every state except THINKING and SPEAKING, which show a spinner
    // instead. Both use 24dp padding, so the button keeps a similar size when it switches.
    if (state != SpeechState.THINKING && state != SpeechState.SPEAKING) {
        Icon(
            Icons.Filled.Mic,
            stringResource(2131755220),
            Modifier.padding(24.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    } else {
        CircularProgressIndicator(modifier = Modifier.padding(24.dp))
    }
}

@Composable
internal fun ChatTitle(chat: ChatState) {
    // isBlank treats an empty or whitespace-only title as missing and uses the string resource
    // instead.
    val title = if (chat.title.isBlank()) stringResource(2131755293) else chat.title
    Text(
        title,
        fontWeight = FontWeight.Medium,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.titleLarge,
    )
}

@Composable
internal fun RunRetryContent(retry: RunRetry) {
    Column(modifier = Modifier.padding(14.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.Refresh,
                null,
                Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(stringResource(2131755310), fontWeight = FontWeight.Medium)
        }
        Spacer(Modifier.height(6.dp))
        // The attempt number is passed as a format argument of the resource string.
        Text(
            stringResource(2131755308, retry.attempt),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        // The spacer and message are added only when the retry has a message. Long messages are
        // cut to four lines with an ellipsis.
        retry.message?.let { message ->
            Spacer(Modifier.height(6.dp))
            Text(message, overflow = TextOverflow.Ellipsis, maxLines = 4)
        }
        Spacer(Modifier.height(6.dp))
        Text(
            stringResource(2131755309),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

@Composable
internal fun AgentName(agent: OpenCodeAgent) {
    Text(agent.name)
}

@Composable
internal fun PermissionModeLabel(option: PermissionModeOption) {
    Text(stringResource(option.labelRes))
}

@Composable
internal fun ImageSourceChip(source: ChatImageSource) {
    Row(
        modifier = Modifier.padding(10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Link, null)
        // The filename is preferred, and the URL is shown only when the filename is null.
        Text(
            source.filename ?: source.url,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
internal fun UrlLabel(target: UrlTarget) {
    Text(target.url.substringAfter("://", target.url), overflow = TextOverflow.Ellipsis, maxLines = 1)
}

@Composable
internal fun QuestionPlaceholder(prompt: QuestionPrompt) {
    // The fallback resource is used only when the placeholder is null.
    Text(prompt.placeholder ?: stringResource(2131755760))
}

@Composable
internal fun SubagentHeader(info: SubagentInfo) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The status is always parsed from the fixed "running" value.
        val status = when ("running".lowercase(Locale.ROOT)) {
            "permission" -> ActivityStatus.PERMISSION
            "error" -> ActivityStatus.ERROR
            "waiting" -> ActivityStatus.WAITING
            "running" -> ActivityStatus.RUNNING
            else -> ActivityStatus.IDLE
        }
        // Shows the status mapped above; any value the when does not match would give IDLE.
        StatusIndicator(status)
        Text(info.name, style = MaterialTheme.typography.labelLarge)
        TrailingText("", null, 16)
    }
}

@Composable
internal fun RuntimeStatusLabel(status: RuntimeStatus) {
    Text(stringResource(status.labelRes))
}

@Composable
internal fun SnackbarContent(data: SnackbarData) {
    // Centres the snackbar horizontally within the width it is given.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Snackbar(data)
    }
}

@Composable
internal fun DayOfWeekLabel(day: DayOfWeek) {
    // The narrow style is the shortest form of the name and may be the same for two days; it
    // follows the default locale at composition time.
    Text(day.getDisplayName(TextStyle.NARROW, Locale.getDefault()), maxLines = 1)
}

@Composable
internal fun ProviderAuthTitle(state: ProviderAuthDialogState) {
    // The provider name is passed as a format argument of the resource string. ProviderApiKeyTitle
    // below does the same with another resource.
    Text(stringResource(2131755969, state.providerName))
}

@Composable
internal fun ProviderApiKeyTitle(state: ProviderApiKeyState) {
    Text(stringResource(2131755871, state.providerName))
}

@Composable
internal fun ProviderAuthOptionContent(option: ProviderAuthOption) {
    Column {
        Text(option.label)
        // takeIf turns a blank hint into null, so whitespace-only hints get no second line.
        val hint = option.hint?.takeIf { it.isNotBlank() }
        if (hint != null) {
            Text(hint, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
internal fun ProviderAuthPromptMessage(prompt: ProviderAuthPrompt) {
    Text(prompt.message)
}

@Composable
internal fun CommandItem(command: OpenCodeCommand) {
    Column(modifier = Modifier.padding(14.dp)) {
        // The command name is shown with a leading slash, so "review" shows as "/review".
        Text("/" + command.name, fontWeight = FontWeight.SemiBold)
        command.description?.let { description ->
            Spacer(Modifier.height(Dimensions.textSpacing))
            Text(
                description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
internal fun ProviderRow(provider: ConfiguredProvider) {
    Row(
        modifier = Modifier.padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the name column take all spare width, which pushes the status to the
        // end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(provider.name, fontWeight = FontWeight.SemiBold)
            provider.defaultModel?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The connected flag chooses the label and is also passed on to renderProviderStatus.
        renderProviderStatus(
            if (provider.connected) stringResource(R.string.settings_provider_connected) else stringResource(R.string.settings_provider_not_connected),
            provider.connected,
        )
    }
}

// One tab per label; the selected index is kept in the given state.
@Composable
internal fun SettingsTabs(selectedTab: MutableIntState, labels: List<String>) {
    // The labels list needs at least four entries, or indexing throws. A selected value outside 0
    // to 3 leaves no tab selected. The tabs are emitted straight into the caller's layout.
    Tab(selected = selectedTab.intValue == 0, onClick = { selectedTab.intValue = 0 }, text = { Text(labels[0]) })
    Tab(selected = selectedTab.intValue == 1, onClick = { selectedTab.intValue = 1 }, text = { Text(labels[1]) })
    Tab(selected = selectedTab.intValue == 2, onClick = { selectedTab.intValue = 2 }, text = { Text(labels[2]) })
    Tab(selected = selectedTab.intValue == 3, onClick = { selectedTab.intValue = 3 }, text = { Text(labels[3]) })
}

@Composable
internal fun ErrorDismissButton(viewModel: SettingsViewModel) {
    // The OK button clears the view model's error through clearError.
    TextButton(onClick = viewModel::clearError) {
        Text(stringResource(android.R.string.ok))
    }
}

@Composable
internal fun SkillItem(skill: OpenCodeSkill) {
    Column(modifier = Modifier.padding(14.dp)) {
        Text(skill.name, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
        // The description (up to two lines) and the location (one line) each get their spacer only
        // when present, so missing fields leave no gap.
        skill.description?.let { description ->
            Spacer(Modifier.height(Dimensions.textSpacing))
            Text(
                description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        skill.location?.let { location ->
            Spacer(Modifier.height(Dimensions.textSpacing))
            Text(
                location,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
internal fun CodeViewerErrorText(error: CodeViewerError) {
    Text(error.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
}

// Shows the repository name after the owner, with a bullet for private repositories.
@Composable
internal fun RepoLabel(repo: GitHubRepo) {
    // For example "owner/tool" shows as "tool", and as "tool •" when private. A name with no slash
    // is shown whole.
    Text(repo.fullName.substringAfterLast('/', repo.fullName) + if (repo.isPrivate) " \u2022" else "")
}

@Composable
internal fun FilePreviewErrorText(error: FilePreviewError) {
    Text(
        error.message ?: stringResource(2131755389),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun GitHubReferenceLabel(reference: GitHubReference) {
    Text(
        text = "📎 ${reference.type} #${reference.number}: ${reference.title}",
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun FileNodeItem(node: OpenCodeFileNode) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the exact type string "directory" gets a directory icon; every other type is drawn
        // as a file.
        FileTypeIcon(node.name, node.type == "directory")
        Column(modifier = Modifier.weight(1f)) {
            Text(node.name, fontWeight = FontWeight.SemiBold)
            Text(
                node.path,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Ignored nodes get an extra status label at the end of the row, rendered with the
        // not-connected flag.
        if (node.ignored) {
            renderProviderStatus(stringResource(2131755599), false)
        }
    }
}

@Composable
internal fun CredentialRow(item: CredentialItem) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is a closed lock when isLocked is true and an open lock otherwise. The label
        // takes the rest of the row width.
        Icon(
            if (item.isLocked) Icons.Filled.Lock else Icons.Filled.LockOpen,
            stringResource(2131755238),
            Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            item.label,
            Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
internal fun RuntimeOperationRow(operation: RuntimeOperationPresentation) {
    // Top alignment keeps the icon level with the title when the detail text wraps onto several
    // lines.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        Icon(
            operation.icon,
            stringResource(2131755225),
            tint = if (operation.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                operation.title,
                color = if (operation.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
            )
            Text(operation.detail, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
internal fun RuntimeInstallProgressContent(progress: RuntimeInstallProgress) {
    // The row, spacer and progress bar are emitted as siblings, so the layout that calls this
    // function decides how they are stacked.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Download, stringResource(2131755276))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                stringResource(2131756031, progress.name, progress.version),
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(progress.detail, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    Spacer(Modifier.height(10.dp))
    val value = progress.progress
    if (value == null) {
        // Unknown progress: indeterminate bar.
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    } else {
        // Inside the lambda the value is read again from progress.progress and clamped to 0 to 1;
        // the null fallback to 0 is not reached on this branch.
        LinearProgressIndicator(
            progress = { progress.progress?.coerceIn(0f, 1f) ?: 0f },
            modifier = Modifier.fillMaxWidth(),
        )
        // The percentage is clamped, then truncated by toInt: 0.456 shows 45%, 1.3 shows 100% and
        // -0.2 shows 0%.
        Text(
            "${(value.coerceIn(0f, 1f) * 100).toInt()}%",
            Modifier.fillMaxWidth(),
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** The activity's content as a composable lambda; [kind] 0, the only one, is MainActivity's content. */
class ScreenContent(private val kind: Int, private val owner: Any) : (Composer, Int) -> Unit {
    /**
     * When the low two bits of changed equal 2 and the composer reports it may skip, the whole
     * group is skipped. Otherwise MainActivityContent runs, and kind is not consulted. owner must
     * be a MainActivity, or the cast throws ClassCastException.
     */
    override fun invoke(composer: Composer, changed: Int) {
        if (changed and 3 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.call { MainActivityContent(owner as MainActivity) }
        }
    }
}

/** Runs a composable from code that holds the composer itself. */
private fun Composer.call(content: @Composable () -> Unit) {
    // Casts the composable lambda to a function of the composer and an int, then calls it with
    // this composer and 0 as the change flags. This lets invoke, which is not marked composable,
    // run MainActivityContent.
    @Suppress("UNCHECKED_CAST")
    (content as (Composer, Int) -> Unit)(this, 0)
}
