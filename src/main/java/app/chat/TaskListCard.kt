package app.chat

import O.D0_2
import O.E2_2
import O.K6
import O.b6
import W0.j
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
import app.runtime.ia

/**
 * The counts in the header are shown as given and are not recomputed from the tasks.
 */
@Composable
private fun ColumnScope.TaskListCard(
                tasks: List<TodoItem>,
                doneCount: Int,
                totalCount: Int,
                expanded: MutableState<Boolean>,
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        E2_2.b(
                            ia.v(),
                            stringResource(2131755258),
                            Modifier.size(18.dp),
                            D0_2.a.current.s
                        )
                        // Horizontal padding of 4dp on each side makes an 8dp gap.
                        Spacer(Modifier.padding(horizontal = 4.dp))
                        b6.b(
                            stringResource(2131756297, doneCount, totalCount),
                            Modifier.weight(1f),
                            color = D0_2.a.current.s,
                            style = K6.a.current.n
                        )
                        // The same expanded flag picks this icon and decides whether the list is
                        // shown, so the two always agree.
                        E2_2.b(
                            if (expanded.value) F3.a_2.G() else G4.c_2.E(),
                            stringResource(2131755205),
                            tint = D0_2.a.current.s
                        )
                    }
                    // When the card is collapsed, the task rows are not composed at all.
                    if (expanded.value) {
                        Spacer(Modifier.height(8.dp))
                        for (task in tasks) {
                            // Statuses must match these strings exactly. Any other value,
                            // including a different case, is drawn as pending.
                            val done = task.status == "completed"
                            val active = task.status == "in_progress"
                            Row(
                                modifier = Modifier.padding(vertical = 3.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Done, active and pending tasks each get their own icon and tint.
                                E2_2.b(
                                    if (done) ia.v() else if (active) a.a_2.o0() else Z2.b_2.N(),
                                    stringResource(2131755258),
                                    Modifier.size(16.dp),
                                    if (done) D0_2.a.current.f else if (active) D0_2.a.current.a else D0_2.a.current.s
                                )
                                // Done tasks get a muted colour and a different text decoration
                                // from open ones.
                                b6.b(
                                    task.content,
                                    color = if (done) D0_2.a.current.s else D0_2.a.current.q,
                                    textDecoration = if (done) j.d else j.b,
                                    style = K6.a.current.l
                                )
                            }
                        }
                    }
                }
            }
