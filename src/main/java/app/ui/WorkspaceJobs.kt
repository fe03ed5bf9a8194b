package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import kotlinx.coroutines.CoroutineScope

/** Loads the connections and runtime state once the view model starts. */
class FileLoader(private val viewModel: WorkspaceViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.reloadState()
    }
}

/** Deletes a project folder with everything in it; true when nothing of it is left. */
class DeleteFolderTask(
    private val viewModel: WorkspaceViewModel,
    private val folder: java.io.File,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return folder.deleteRecursively() || !folder.exists()
    }
}

/**
 * The workspaces page's "allow access to device storage": Android 11 and later grant all-files
 * access on its own system page; before that the storage permission is granted on the app's page.
 */
class StorageAccessRequest(private val context: Context) : () -> Unit {
    override fun invoke() {
        val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
        } else {
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        }
        context.startActivity(Intent(action, Uri.fromParts("package", context.packageName, null)))
    }
}
