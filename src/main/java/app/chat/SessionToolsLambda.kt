/*
 * Two composable invoke overloads share the constructor's state and retry action, picked by the
 * scope the caller passes. The Column overload treats state as ErrorInfo and shows an error
 * header, a message and an optional retry button. The Row overload treats state as
 * RuntimeManagementUiState and shows a refresh icon button. The caller must pass a state of the
 * type the chosen overload casts to.
 */
package app.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import app.opencode.util.ChatIcons
import app.ui.RuntimeManagementUiState
import com.dalvaro.andcode.R

class SessionToolsLambda(
    private val retryAction: (() -> Unit)?,
    private val state: Any,
    private val isLocalRuntime: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) {
    // Throws ClassCastException unless state is an ErrorInfo; the Row overload expects a
    // RuntimeManagementUiState instead.
    val error = state as ErrorInfo

    Column(modifier = Modifier.padding(14.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = ChatIcons.Error,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
            )
            // In local runtime the title and body use fixed strings; otherwise the title reports a
            // message-load failure and the body shows error.message.
            Text(
                text = stringResource(
                    if (isLocalRuntime) R.string.failed_to_open_files else R.string.failed_to_load_messages,
                ),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Normal,
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = if (isLocalRuntime) {
                stringResource(R.string.open_files_pending_follow_up_question)
            } else {
                error.message
            },
            color = MaterialTheme.colorScheme.onSurface,
            style = LocalTextStyle.current.copy(textDirection = TextDirection.Content),
        )
        // The retry button appears only in local runtime and only when an action was supplied; a
        // null action just omits it.
        if (isLocalRuntime) {
            val action = retryAction
            if (action != null) {
                Spacer(modifier = Modifier.height(12.dp))
                Button(onClick = action) {
                    Icon(
                        imageVector = Icons.Filled.Refresh,
                        contentDescription = null,
                    )
                }
            }
        }
    }
}

    @Composable
    operator fun invoke(
        scope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
    val runtime = state as RuntimeManagementUiState
    // This overload requires a non-null retryAction; a null one throws NullPointerException when
    // composed.
    IconButton(
        onClick = retryAction!!,
        enabled = runtime.isLoading.not() && !isLocalRuntime,
    ) {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = null,
        )
    }
}
}
