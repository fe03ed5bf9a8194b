package app.permission

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicNone
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.voice.ListenState

/** The assistant's state as the icon in the middle of its card. */
@Composable
fun PermissionKindIcon(kind: ListenState) {
    val icon = when (kind) {
        ListenState.IDLE -> Icons.Filled.MicNone
        ListenState.LISTENING -> Icons.Filled.Mic
        ListenState.THINKING -> Icons.Filled.HourglassTop
        ListenState.PERMISSION -> Icons.Filled.Security
        ListenState.SPEAKING -> Icons.Filled.VolumeUp
        ListenState.DONE -> Icons.Filled.CheckCircle
        ListenState.ERROR -> Icons.Filled.ErrorOutline
    }
    Icon(icon, contentDescription = null, modifier = Modifier.padding(18.dp))
}
