/*
 * Renders a list of agent targets in one of two layouts chosen by kind. Kind 0 draws bordered,
 * rounded Surface rows, and any other value uses AppHelpers.RowCard. Both layouts show a loading
 * caption with a progress bar while isLoadingState is true, and show an empty-list message when no
 * items exist. Each row's click handler is a ResetStateLambda built from the item, selectedIdState
 * and resultState. Row contents are delegated to TargetRowContent with the matching kind. Reading
 * the states' values during composition makes the list recompose whenever they change.
 */
package app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.chat.StringRes
import app.settings3.AppHelpers

/**
 * Only kind 0 is treated specially; every other value, not just 1, takes the RowCard layout.
 */
class TargetListContent(
    private val isLoadingState: MutableState<Boolean>,
    private val itemsState: MutableState<List<AgentTarget>>,
    private val selectedIdState: MutableState<UiState>,
    private val resultState: MutableState<Boolean>,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Loading and empty are exclusive here, but the rows are drawn after either
                    // branch, so existing items stay visible under the progress bar while a reload
                    // runs.
                    if (isLoadingState.value) {
                        Text(
                            StringRes.string(2131755477),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    } else if (itemsState.value.isEmpty()) {
                        Text(StringRes.string(2131755783), color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    itemsState.value.forEach { item: AgentTarget ->
                        val onClick =
                            remember(selectedIdState, item) {
                                ResetStateLambda(item, selectedIdState, resultState, 0)
                            }
                        Surface(
                            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
                            shape = RoundedCornerShape(12.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
                            content = { TargetRowContent(item, 0)() },
                        )
                    }
                }
                return
            }
            else -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // This layout adds a 4 dp gap between the loading caption and the progress
                    // bar.
                    if (isLoadingState.value) {
                        Text(
                            StringRes.string(2131755477),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(Modifier.height(4.dp))
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                    // Rows are drawn only for a non-empty list. The empty message is suppressed
                    // while loading, so an empty load shows just the caption and the progress bar.
                    if (itemsState.value.isEmpty()) {
                        if (!isLoadingState.value) {
                            Text(StringRes.string(2131755783), color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    } else {
                        itemsState.value.forEach { item: AgentTarget ->
                            val onClick =
                                remember(item) {
                                    ResetStateLambda(item, selectedIdState, resultState, 1)
                                }
                            // The click modifier goes to RowCard, and the row's text is drawn by
                            // the kind 1 TargetRowContent.
                            AppHelpers.RowCard(
                                modifier = Modifier.clickable(onClick = onClick),
                                content = { TargetRowContent(item, 1)() },
                            )
                        }
                    }
                }
                return
            }
        }
    }
}
