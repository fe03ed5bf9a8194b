package app.browser

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

/** Dismisses a dialog unless its [busy] work (a submit in progress) is still running. */
class DismissUnlessBusy(
    private val onDismiss: () -> Unit,
    private val busy: State<Boolean>,
    kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (!busy.value) onDismiss()
    }
}

/** A dialog's cancel button, disabled while its [busy] work runs. */
@Composable
fun CancelButton(onDismiss: () -> Unit, kind: Int, busy: State<Boolean>) {
    TextButton(onClick = onDismiss, enabled = !busy.value) {
        Text(stringResource(android.R.string.cancel))
    }
}

