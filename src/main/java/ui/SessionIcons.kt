package ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.ui.graphics.vector.ImageVector
import app.agent.status.ProviderLocation
import app.agent.status.SessionClient

/** A runtime on this device, a remote one, or none chosen. */
fun sessionIcon(location: ProviderLocation?): ImageVector = when (location) {
    ProviderLocation.LOCAL -> Icons.Filled.PhoneAndroid
    ProviderLocation.REMOTE -> Icons.Filled.Cloud
    null -> Icons.Filled.Schedule
}

fun sessionLabel(session: SessionClient): String = session.displayName
