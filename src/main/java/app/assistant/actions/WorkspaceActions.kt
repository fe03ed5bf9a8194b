package app.assistant.actions

import app.ui.UiState
import app.ui.WorkspaceViewModel
import com.dalvaro.andcode.core.api.OpenCodeHealth

/** The workspaces page's connection check, as the suspend function Java content hands on. */
fun testConnectionAction(viewModel: WorkspaceViewModel): suspend (UiState) -> Result<OpenCodeHealth> = viewModel::testConnection
