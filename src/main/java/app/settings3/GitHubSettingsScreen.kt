/*
 * Renders the GitHub account page only from a SettingsUiState snapshot and sends every action back
 * through the callbacks, so it keeps no state of its own. One when picks exactly one of three
 * views. Being signed in wins over a pending device code, and a pending code wins over the sign-in
 * prompt. Any githubError is drawn under whichever view was picked, so an error can sit next to a
 * code or the sign-in button.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R

/**
 * The GitHub account page (route "settings-github"): the signed-in account with a sign-out
 * button, the code of a running device-flow sign-in, or the button that starts one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GitHubSettingsScreen(
    state: SettingsUiState,
    onBeginDeviceFlow: () -> Unit,
    onDisconnectGitHub: () -> Unit,
    onOpenUrl: (String) -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_github)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.settings_back)) }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The code is copied into a local val so the branch below can use it as a non-null
            // String.
            val userCode = state.githubUserCode
            when {
                // This is checked first, so a connected account hides any leftover user code or
                // polling flag still in the state.
                state.githubConnected -> {
                    // The text falls back to the generic signed-in wording when the login name is
                    // null.
                    Text(
                        text = state.githubLogin?.let { stringResource(R.string.github_signed_in_as, it) } ?: stringResource(R.string.github_signed_in),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The detail line and the disconnect button show whether or not a login name
                    // is known.
                    Text(stringResource(R.string.github_signed_in_detail), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    OutlinedButton(onClick = onDisconnectGitHub) { Text(stringResource(R.string.github_disconnect)) }
                }
                // A device-flow code exists but sign-in has not completed, so the user is shown
                // the code to enter on the verification page.
                userCode != null -> {
                    Text(stringResource(R.string.github_enter_code), style = MaterialTheme.typography.bodyLarge)
                    // SelectionContainer lets the user long-press and copy the code instead of
                    // retyping it.
                    SelectionContainer {
                        Text(userCode, style = MaterialTheme.typography.headlineMedium, fontFamily = FontFamily.Monospace)
                    }
                    // The open button appears only when a verification URL is known; without one,
                    // only the code is shown.
                    state.githubVerificationUrl?.let { url ->
                        Button(onClick = { onOpenUrl(url) }) { Text(stringResource(R.string.github_open_verification)) }
                    }
                    // The spinner shows only while githubPolling is set; with a code but no
                    // polling, only the code and the link show.
                    if (state.githubPolling) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                            Text(stringResource(R.string.github_waiting), style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
                else -> {
                    Text(stringResource(R.string.github_sign_in_detail), style = MaterialTheme.typography.bodyMedium)
                    // The button is disabled while githubPolling is set, so it cannot be tapped
                    // again while a flow is being polled and no code has arrived yet.
                    Button(onClick = onBeginDeviceFlow, enabled = !state.githubPolling) { Text(stringResource(R.string.github_sign_in)) }
                }
            }
            // This sits outside the when, so an error shows under all three views.
            state.githubError?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error) }
        }
    }
}
