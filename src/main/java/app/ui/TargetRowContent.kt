/*
 * Draws one agent target as its name in medium weight above its address() in small, muted text.
 * Kind 0 wraps both lines in a 12 dp padded Column. Any other kind emits the two Texts straight
 * into the caller's layout, with no padding or line limit.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class TargetRowContent(
    private val target: AgentTarget,
    private val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(target.name, fontWeight = FontWeight.Medium)
                    // A long address is cut to a single line ending in an ellipsis instead of
                    // wrapping, which keeps every kind 0 row the same height.
                    Text(
                        target.address(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                return
            }
            else -> {
                // With no Column here, how the two Texts are stacked and spaced depends entirely
                // on the layout that invokes this.
                Text(target.name, fontWeight = FontWeight.Medium)
                Text(
                    target.address(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                return
            }
        }
    }
}
