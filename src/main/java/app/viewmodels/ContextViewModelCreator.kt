/*
 * Supplies one view model for the shell as a no-argument function, chosen by the kind fixed at
 * construction: 1 gives the workspace view model, any other value the provider settings view
 * model. Both are wired from the application's shared managers, stores and clients. Their
 * user-facing texts are resolved from the context's string resources each time the creator is
 * invoked.
 */
package app.viewmodels

import android.content.Context
import androidx.lifecycle.ViewModel
import app.runtime.ContextHolder
import app.settings3.CustomProviderModels
import app.settings3.ProviderAuthViewModel2
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import java.io.File

/**
 * Builds the shell's view models over the application's shared objects: kind 1 the workspaces
 * (with the Claude Code manager for its Claude actions), any other kind the settings.
 */
class ContextViewModelCreator(
    private val application: AndCodeApplication,
    private val context: Context,
    private val kind: Int,
) : () -> ViewModel {
    /**
     * Each call builds a fresh instance. Because kind never changes, every call of one creator
     * returns the same view model type.
     */
    override fun invoke(): ViewModel = if (kind == 1) {
        // The workspace directory is only named here, under the app's private files directory.
        // Constructing the File does not create it.
        WorkspaceViewModel(
            application.connections(),
            application.providerStatusManager(),
            application.runtimeManager(),
            ContextHolder(application),
            application.agentConfig,
            File(context.filesDir, "runtime/workspace"),
            context.getString(R.string.app_update_manager_label),
            application.claudeCodeManager,
        )
    } else {
        // Five of these arguments are plain strings, so swapping two of them still compiles. Their
        // order must follow the constructor's parameter order exactly.
        ProviderAuthViewModel2(
            application.providerStatusManager(),
            application.settingsStore(),
            application.providerCredentials,
            application.customProviders,
            application.agentConfig,
            application.connections(),
            application.voskModels,
            context.getString(R.string.provider_name_automatic),
            context.getString(R.string.provider_credentials_dialog_title),
            CustomProviderModels(application.httpClient),
            context.getString(R.string.start_custom_provider_needs_base_url),
            context.getString(R.string.start_custom_provider_no_models),
            context.getString(R.string.start_custom_provider_fetch_failed),
        )
    }
}
