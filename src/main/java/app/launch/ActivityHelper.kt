package app.launch

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R

/**
 * Helpers the screens call: starting the system assistant, and small pieces of content. The
 * content functions take the composer themselves, as their callers hold it.
 */
object ActivityHelper {
    /**
     * Asks the app's voice interaction service to show the assistant for [sessionId]; only the
     * service, which runs while this app is the default assistant, receives the broadcast.
     */
    @JvmStatic
    fun startAssistantSession(context: Context, sessionId: String) {
        context.sendBroadcast(
            Intent("com.dalvaro.andcode.action.SHOW_ASSISTANT")
                .setPackage(context.packageName)
                .putExtra("assistant_session_id", sessionId),
        )
    }

    @JvmStatic
    fun confirmIcon(): ImageVector = Icons.Filled.Check

    /** The viewer's display options; each choice toggles its option, then [onDone] runs. */
    @JvmStatic
    fun DisplayOptions(
        copyButtonsVisible: Boolean,
        expandAll: Boolean,
        onDone: () -> Unit,
        onToggleExpandAll: () -> Unit,
        onToggleCopyButtons: () -> Unit,
        onToggleTheme: () -> Unit,
        composer: Composer,
        changed: Int,
    ) = composer.call {
        Column {
            OptionItem(stringResource(R.string.display_option_expand_all), expandAll) {
                onToggleExpandAll()
                onDone()
            }
            OptionItem(stringResource(R.string.display_option_copy_buttons), copyButtonsVisible) {
                onToggleCopyButtons()
                onDone()
            }
            OptionItem(stringResource(R.string.display_option_theme), null) {
                onToggleTheme()
                onDone()
            }
        }
    }

    /** A label and its value on one row, the label dimmed. */
    @JvmStatic
    fun InfoRow(label: String, value: String, composer: Composer, changed: Int) = composer.call {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            Text(value, style = MaterialTheme.typography.bodySmall)
        }
    }

    /** [checked] null: an action without an on/off state. */
    @Composable
    private fun OptionItem(label: String, checked: Boolean?, onClick: () -> Unit) {
        DropdownMenuItem(
            text = { Text(label) },
            onClick = onClick,
            trailingIcon = if (checked == true) {
                { Icon(Icons.Filled.Check, null) }
            } else {
                null
            },
        )
    }

    private fun Composer.call(content: @Composable () -> Unit) {
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit)(this, 0)
    }
}
