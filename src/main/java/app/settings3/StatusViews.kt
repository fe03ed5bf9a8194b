package app.settings3

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.filetype.ActivityStatus

/** The MCP view model under the name the error dialog uses (its clearError dismisses the error). */
typealias SettingsViewModel = AgentSetupViewModel

/** The API key dialog's state: the provider sign-in dialog's. */
typealias ProviderApiKeyState = ProviderAuthDialogState

/** A stored credential as a settings row shows it: its [label] and whether it is locked. */
data class CredentialItem(val label: String, val isLocked: Boolean)

/** A dot in the colour of an activity status: running green, waiting amber, permission blue, error red. */
@Composable
fun StatusIndicator(status: ActivityStatus) {
    val color = when (status) {
        ActivityStatus.RUNNING -> Color(0xFF2E7D32)
        ActivityStatus.WAITING -> Color(0xFFF9A825)
        ActivityStatus.PERMISSION -> MaterialTheme.colorScheme.primary
        ActivityStatus.ERROR -> MaterialTheme.colorScheme.error
        ActivityStatus.IDLE -> MaterialTheme.colorScheme.outline
    }
    Box(modifier = Modifier.size(8.dp).background(color, CircleShape))
}

/** Small trailing text of [fontSize] sp at the end of a row; [color] defaults to the secondary text colour. */
@Composable
fun TrailingText(text: String, color: Color?, fontSize: Int) {
    Text(
        text = text,
        color = color ?: MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = fontSize.sp,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** A rounded status label, highlighted when [active]. */
@Composable
fun renderProviderStatus(label: String, active: Boolean) {
    Text(
        text = label,
        modifier = Modifier
            .background(
                if (active) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
                RoundedCornerShape(50),
            )
            .padding(horizontal = 8.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = if (active) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
