/*
 * Acts as a factory whose `kind` picks the result of each call, and every call builds a fresh
 * result. Kind 0 returns Unit after setting the repository's `refreshing` flag and opening the
 * repository page. Kind 1 builds an `McpRuntime` from the application's shared stores, with a
 * workspace directory under the app's files dir. Every other value builds a `StateExecutor` wired
 * to localized warning strings.
 */
package app.github

import android.content.Context

import app.capabilities.CapabilityHolder
import app.settings3.Comparisons
import app.core.StateExecutor
import app.mcp.McpRuntime

import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R

import java.io.File

/**
 * Application factory lambdas in one class, switching on [kind]:
 * 0 = open the GitHub repository page, 1 = MCP runtime, 2 = state executor.
 */
internal class AppFactory(
    private val app: AndCodeApplication,
    private val context: Context,
    private val kind: Int,
) : () -> Any {

    /**
     * Any kind other than 0 or 1, negatives included, falls to the `StateExecutor` branch.
     */
    override fun invoke(): Any = when (kind) {
        // 0: mark the star check as pending and open the repository page.
        0 -> {
            // Set before the page opens so that the next `StarRefreshJob` run that returns a
            // non-null starred value clears this flag and may raise the thank-you flag.
            app.gitHubStarRepository.refreshing.set(true)
            Comparisons.openUrl(context, "https://github.com/example-user/and-code")
            // Returned so this branch yields a value of type Any, like the two constructor
            // branches.
            Unit
        }

        // 1: MCP runtime.
        1 -> McpRuntime(
            sessionStore = app.sessionStore,
            providerStatusManager = app.providerStatusManager,
            pluginCatalog = app.pluginCatalog,
            activePlugins = app.activePlugins,
            agentConfig = app.agentConfig,
            agentWorkspaceDir = File(context.filesDir, "runtime/workspace"),
            agentWorkspacePath = context.getString(R.string.claude_code_agent_workspace_path),
            claudeCodeController = app.claudeCodeController,
        )

        // 2: state executor.
        else -> StateExecutor(
            providerStatusManager = app.providerStatusManager,
            wasmRegistry = app.wasmRegistry,
            providerCredentials = app.providerCredentials,
            customProviders = app.customProviders,
            agentConfig = app.agentConfig,
            sessionStore = app.sessionStore,
            voskModels = app.voskModels,
            tasksReady = context.getString(R.string.automation_log_tasks_ready),
            schedulerStartFailed = context.getString(R.string.automation_warn_scheduler_start_failed),
            crossTaskDeliveryBlocked = context.getString(R.string.automation_warn_cross_task_delivery_blocked),
            backgroundTaskRunCancelled = context.getString(R.string.automation_warn_background_task_run_cancelled),
            backgroundTaskRunFailed = context.getString(R.string.automation_warn_background_task_run_failed),
            capabilityHolder = CapabilityHolder(),
        )
    }
}
