/*
 * Shares MutableState holders between the picker's effect, content and button.
 * RepositoryLoadEffect fills loading and repositories, the content's chips and field fill
 * modeState and urlState, and the clone launcher fills submitting and error. Both ways to clone, a
 * repository row and the URL button, call the same private clone helper, which marks the picker
 * busy and launches the work in the caller's scope.
 */
package app.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.runtime.GitCloneResult
import app.settings3.GitHubRepo
import com.dalvaro.andcode.R
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The parts of RepositoryPickerDialog: a repository is cloned from the user's GitHub repositories
// or from a typed URL; a finished clone opens its folder (onSelect) and closes the dialog.

/** Reads the user's repositories while the picker offers them. */
class RepositoryLoadEffect(
    private val enabled: Boolean,
    private val load: suspend () -> List<GitHubRepo>,
    private val loading: MutableState<Boolean>,
    private val repositories: MutableState<List<GitHubRepo>>,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * runCatching turns any failure of load into an empty list, and finally clears loading even
     * when the coroutine is cancelled midway.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // When disabled, the effect leaves both holders untouched.
        if (!enabled) return
        loading.value = true
        try {
            repositories.value = runCatching { load() }.getOrDefault(emptyList())
        } finally {
            loading.value = false
        }
    }
}

/** Starts the clone of [url]; the picker is busy until it ends, and a failure is shown in [error]. */
private fun CoroutineScope.clone(
    url: String,
    onCreate: suspend (String) -> GitCloneResult,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
    errorFormat: String,
    submitting: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // Set before launching, so the buttons and fields read as busy on the next recomposition and a
    // previous error disappears.
    submitting.value = true
    error.value = null
    launch {
        // Failures of the launched work are caught here; submitting is reset only in the failure
        // branch, so on success it stays as submitAuthCodeCoroutine leaves it.
        runCatching { submitAuthCodeCoroutine(onCreate, url, onSelect, onDismiss, errorFormat, error, submitting) }
            .onFailure { failure ->
                error.value = failure.message ?: String.format(errorFormat, -1)
                // Without a message, the error falls back to errorFormat with -1, e.g. "Clone
                // failed (%d)" reads "Clone failed (-1)"; then the picker leaves its busy state.
                submitting.value = false
            }
    }
}

/**
 * Title of the picker dialog, the same string as the row that opens it.
 */
@Composable
fun RepositoryPickerTitle() {
    Text(stringResource(R.string.repository_picker_title))
}

/** The clone button of the URL form; a repository of the list is cloned by picking it. */
@Composable
fun RepositoryPickerConfirmButton(
    reposOffered: Boolean,
    scope: CoroutineScope,
    onCreate: suspend (String) -> GitCloneResult,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
    errorFormat: String,
    urlState: MutableState<String>,
    modeState: MutableState<SectionText>,
    submitting: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // The button shows in URL mode, or whenever no repository list is offered, since the content
    // then shows only the URL field.
    if (modeState.value == SectionText.URL || !reposOffered) {
        // The URL is trimmed before cloning; blank input or a running clone disables the button.
        TextButton(
            onClick = { scope.clone(urlState.value.trim(), onCreate, onSelect, onDismiss, errorFormat, submitting, error) },
            enabled = urlState.value.isNotBlank() && !submitting.value,
        ) { Text(stringResource(R.string.repository_picker_clone)) }
    }
}

@Composable
fun RepositoryPickerContent(
    reposOffered: Boolean,
    query: MutableState<String>,
    repositories: List<GitHubRepo>,
    scope: CoroutineScope,
    onCreate: suspend (String) -> GitCloneResult,
    onSelect: (String?) -> Unit,
    onDismiss: () -> Unit,
    errorFormat: String,
    urlState: MutableState<String>,
    modeState: MutableState<SectionText>,
    loading: MutableState<Boolean>,
    submitting: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (reposOffered) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(modeState.value == SectionText.REPOS, { modeState.value = SectionText.REPOS }, { Text(stringResource(R.string.repository_picker_repos)) })
                FilterChip(modeState.value == SectionText.URL, { modeState.value = SectionText.URL }, { Text(stringResource(R.string.repository_picker_url)) })
            }
        }
        // When no repositories are offered, the URL field shows whatever modeState holds.
        if (reposOffered && modeState.value == SectionText.REPOS) {
            OutlinedTextField(query.value, { query.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.repository_picker_search)) }, singleLine = true)
            if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            // The list is capped at 320 dp tall and keyed by repository id. Rows are disabled
            // during a clone, and a tap clones at once without the confirm button.
            LazyColumn(Modifier.heightIn(max = 320.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                items(repositories, key = { it.id }) { repository ->
                    RepositoryRow(repository, !submitting.value) {
                        scope.clone(repository.cloneUrl, onCreate, onSelect, onDismiss, errorFormat, submitting, error)
                    }
                }
            }
        } else {
            OutlinedTextField(urlState.value, { urlState.value = it }, Modifier.fillMaxWidth(), enabled = !submitting.value, label = { Text(stringResource(R.string.repository_picker_url_label)) }, singleLine = true)
        }
        // This bar tracks the clone, separately from the load bar above.
        if (submitting.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // A null error shows nothing.
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
    }
}
