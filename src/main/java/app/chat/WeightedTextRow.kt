/*
 * Draws one row with an icon, a single-line label and an optional single-line detail. The styling
 * depends on whether the row is the current step and on a caller-supplied alpha. For the current
 * step, the label uses medium weight and the detail uses the primary color at full opacity. For
 * other rows, alpha fades the label and the detail alike.
 */
package app.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.vector.ImageVector as f_2

@Composable
internal fun WeightedTextRow(
    icon: f_2,
    tint: Color,
    currentStep: Boolean,
    alpha: Float,
    label: String,
    detail: String?
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The content description is null, so accessibility services treat the icon as decorative
        // and rely on the text.
        Icon(icon, null, Modifier.size(20.dp), tint)
        // Weight 1f gives the text column whatever width remains after the 20.dp icon and the
        // 12.dp spacing. This is what lets long lines end in an ellipsis instead of widening the
        // row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                label,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = alpha),
                fontWeight = if (currentStep) FontWeight.Medium else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium
            )
            // A null, empty or whitespace-only detail skips both the 2.dp spacer and the second
            // line, leaving a label-only row.
            if (!detail.isNullOrBlank()) {
                Spacer(Modifier.size(2.dp))
                Text(
                    detail,
                    color = if (currentStep) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = alpha),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
