package start

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R

/**
 * First screen after installing: the user either sets up agents on this device
 * ([onSetUpOnDevice], route android-setup) or connects to a server elsewhere
 * ([onConnectRemote], route remote-connection).
 */
@Composable
fun StartScreen(onSetUpOnDevice: () -> Unit, onConnectRemote: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.start_title), style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
        Text(stringResource(R.string.start_subtitle), style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        Button(onClick = onSetUpOnDevice, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.start_set_up_on_device))
        }
        OutlinedButton(onClick = onConnectRemote, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.start_connect_remote))
        }
    }
}
