/*
 * Renders one of three prompt layouts chosen by mode, through a single composable entry point that
 * callers invoke like a function. Mode 0 shows a title and a hint, then either a status row or a
 * full-width button. Mode 1 shows only a button. Any other mode shows a workspace-scoped message
 * with optional progress and error lines. What payload and the two flags mean depends on the mode,
 * so each branch casts payload to the type it needs.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.agent.status.WorkspaceRef
import app.runtime.AppIcons
import app.screens.ButtonLabel

class AuthPromptContent(
    val payload: Any?,
    val primaryFlag: Boolean,
    val secondaryFlag: Boolean,
    val mode: Int,
) {
    /**
     * Builds the mode 0 variant and stores the click callback in payload, so the button branch can
     * cast it back.
     */
    constructor(primaryFlag: Boolean, secondaryFlag: Boolean, onClick: () -> Unit) :
        this(onClick, primaryFlag, secondaryFlag, 0)

    @Composable
    operator fun invoke() {
        // Modes 0 and 1 emit their children without a wrapper, so how they stack depends on the
        // caller's layout; only the other modes add their own Column.
        when (mode) {
            0 -> {
                Text(
                    text = stringResource(2131755543),
                    fontWeight = Q0.z_2.n,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(modifier = Modifier.size(4.dp))
                Text(
                    text = stringResource(2131755541),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(modifier = Modifier.size(10.dp))
                // When primaryFlag is set, an icon and text row replaces the button, so no click
                // target is shown; otherwise secondaryFlag disables the button rather than hiding
                // it.
                if (primaryFlag) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = AppIcons.statusIcon(),
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary,
                        )
                        Text(
                            text = stringResource(2131755542),
                        )
                    }
                } else {
                    Button(
                        onClick = payload as () -> Unit,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !secondaryFlag,
                        content = UiLambdas.buttonContent,
                    )
                }
            }

            1 -> {
                Button(
                    onClick = payload as () -> Unit,
                    enabled = !primaryFlag,
                ) {
                    ButtonLabel(secondaryFlag)
                }
            }

            else -> {
                Column {
                    Text(
                        text = stringResource(2131756433, (payload as WorkspaceRef).name),
                    )
                    // The two flags are independent: with both set, the progress bar and the error
                    // line appear together, with the progress bar first.
                    if (primaryFlag) {
                        Spacer(modifier = Modifier.size(12.dp))
                        Text(
                            text = stringResource(2131756435),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(modifier = Modifier.size(6.dp))
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                    if (secondaryFlag) {
                        Spacer(modifier = Modifier.size(12.dp))
                        Text(
                            text = stringResource(2131756431),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}
