package app.workspaces

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R

/** The dismiss button of a dialog. */
@Composable
fun DismissTextButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_dismiss)) }
}

/** Clears [state], which closes whatever it was showing (kind 25: the crash report). */
class ClearStateAction(private val state: MutableState<*>, val kind: Int) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (state as MutableState<Any?>).value = null
    }
}
