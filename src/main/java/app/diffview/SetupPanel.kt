/*
 * Draws two checkbox rows, each with a medium-weight title and a smaller, muted description. The
 * first row is fixed: always checked and never interactive. The second is controlled entirely by
 * the caller: it shows the checked value passed in and forwards toggles to onCheckedChange. Since
 * the panel keeps no state of its own, that box only changes when the caller rebuilds the panel
 * with a new checked value.
 */
package app.diffview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class SetupPanel(
    private val onCheckedChange: (Boolean) -> Unit,
    private val checked: Boolean,
    private val readOnly: Boolean
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Always-on entry, shown checked and disabled
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With a null callback and enabled set to false, taps on this box never reach any
            // handler.
            Checkbox(
                checked = true,
                onCheckedChange = null,
                enabled = false
            )
            // Weight 1f gives the text column the row width left after the checkbox and the 12 dp
            // gap, so long descriptions wrap instead of running past the edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(2131755956),
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(2131756179),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When readOnly is true the box is disabled and onCheckedChange is not called, even
            // though the callback is still passed in.
            Checkbox(
                checked = checked,
                onCheckedChange = onCheckedChange,
                enabled = !readOnly
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(2131756171),
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(2131756172),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
