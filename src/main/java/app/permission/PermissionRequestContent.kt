package app.permission

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.agent.status.PermissionMode
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.PermissionRequest

/** What the agent asks leave for (the permission and its patterns) and the three answers, each passed on as the server's word. */
@Composable
fun PermissionRequestContent(request: PermissionRequest, onRespond: (String) -> Unit) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(R.string.chat_permission_title, request.permission), style = MaterialTheme.typography.titleSmall)
        request.patterns.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            listOf(
                PermissionMode.REJECT to R.string.chat_permission_reject,
                PermissionMode.ONCE to R.string.chat_permission_once,
                PermissionMode.ALWAYS to R.string.chat_permission_always,
            ).forEach { (mode, label) ->
                TextButton(onClick = { onRespond(mode.value) }, modifier = Modifier.testTag("assistant-permission-${mode.value}")) { Text(stringResource(label)) }
            }
        }
    }
}
