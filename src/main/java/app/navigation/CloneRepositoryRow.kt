package app.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.runtime.cloneRepository
import app.settings3.ApiClientHolder
import app.settings3.GithubReposFetcher
import app.settings3.renderSettingRow
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The workspaces page's "Clone a repository" row and its [RepositoryPickerDialog]: with a GitHub
 * account the user's repositories are offered, else a URL is typed. git clones into the local
 * runtime's /workspace, and the cloned folder joins the projects through the workspaces page's
 * view model (the activity's, which the app screen made under the key "workspaces").
 */
@Composable
fun CloneRepositoryRow() {
    val context = LocalContext.current
    val application = context.applicationContext as AndCodeApplication
    val workspaces: WorkspaceViewModel = viewModel(context as ViewModelStoreOwner, "workspaces")
    var open by rememberSaveable { mutableStateOf(false) }
    renderSettingRow(Icons.Filled.Download, stringResource(R.string.repository_picker_title), onClick = { open = true })
    if (open) {
        val config = application.agentConfig
        RepositoryPickerDialog(
            enabled = config.gitHubToken() != null,
            onCreate = { url -> withContext(Dispatchers.IO) { application.commandRunner.cloneRepository(url) } },
            loadRepositories = { GithubReposFetcher(ApiClientHolder(config)).fetch() },
            onSelect = { path -> if (path != null) workspaces.selectDirectory(path) },
            onDismiss = { open = false },
        )
    }
}
