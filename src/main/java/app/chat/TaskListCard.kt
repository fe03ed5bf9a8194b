/*
 * Draws a collapsible task list card. The header always shows an icon and a progress label built
 * from doneCount and totalCount. When expanded is true, one row per task follows, styled by the
 * task's status string. The function only reads expanded and never writes it, so whatever toggles
 * the card must change that state. The counts come from the caller rather than from tasks, so they
 * are shown as given even if they disagree with the list.
 */
package app.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.outlined.Autorenew
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.RadioButtonUnchecked

@Composable
internal fun ColumnScope.TaskListCard(
                tasks: List<TodoItem>,
                doneCount: Int,
                totalCount: Int,
                expanded: MutableState<Boolean>,
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Outlined.CheckCircle,
                            stringResource(2131755258),
                            Modifier.size(18.dp),
                            MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // The horizontal padding applies to both sides of an empty Spacer, giving
                        // an 8.dp gap (4 + 4).
                        Spacer(Modifier.padding(horizontal = 4.dp))
                        // Weight 1f makes the label take all width left over by the two icons.
                        // This pushes the expand/collapse icon to the far end of the row.
                        Text(
                            stringResource(2131756297, doneCount, totalCount),
                            Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelMedium
                        )
                        Icon(
                            if (expanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                            stringResource(2131755205),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // When collapsed, only the header row is composed. The task rows are not built
                    // at all.
                    if (expanded.value) {
                        Spacer(Modifier.height(8.dp))
                        for (task in tasks) {
                            // Status is matched by exact string. "completed" gives a check icon,
                            // secondary tint, dimmed text and a line-through. "in_progress" gives
                            // a renew icon with primary tint. Any other value, including an
                            // unknown or misspelled status, falls through to an empty circle with
                            // onSurfaceVariant tint.
                            val done = task.status == "completed"
                            val active = task.status == "in_progress"
                            Row(
                                modifier = Modifier.padding(vertical = 3.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    if (done) Icons.Outlined.CheckCircle else if (active) Icons.Outlined.Autorenew else Icons.Outlined.RadioButtonUnchecked,
                                    stringResource(2131755258),
                                    Modifier.size(16.dp),
                                    if (done) MaterialTheme.colorScheme.secondary else if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
                                )
                                // Task text uses onSurface unless the task is done. Done tasks
                                // switch to the dimmer onSurfaceVariant together with the
                                // strike-through.
                                Text(
                                    task.content,
                                    color = if (done) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                                    textDecoration = if (done) TextDecoration.LineThrough else TextDecoration.None,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }
