/*
 * Lists the four agent runtimes as tappable rows under a scaffold with a back button. Each row
 * only passes its tap to the matching callback, so where a tap leads is up to the caller. The row
 * order is fixed: OpenCode, Claude Code, Antigravity, Codex.
 */
package chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R
import screens.BackScaffold

/** Overview of the agent runtimes; each row opens that agent's settings. */
@Composable
fun HomeScreen(
    onOpenCode: () -> Unit,
    onClaudeCode: () -> Unit,
    onAntigravity: () -> Unit,
    onCodex: () -> Unit,
    onBack: () -> Unit,
) {
    // The padding the scaffold hands in is applied to the column.
    BackScaffold(stringResource(R.string.agents_title), onBack) { padding ->
        Column(Modifier.padding(padding)) {
            AgentRow(stringResource(R.string.agent_opencode), onOpenCode)
            AgentRow(stringResource(R.string.agent_claude_code), onClaudeCode)
            AgentRow(stringResource(R.string.agent_antigravity), onAntigravity)
            AgentRow(stringResource(R.string.agent_codex), onCodex)
        }
    }
}

/**
 * The whole list item takes the click, not just its text.
 */
@Composable
private fun AgentRow(name: String, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(name) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
