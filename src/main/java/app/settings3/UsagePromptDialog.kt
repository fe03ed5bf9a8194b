package app.settings3

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R

/**
 * Asks for a GitHub star after the first finished session ([secondPrompt] false) or once more
 * later; the repository's star count is shown when known.
 */
@Composable
fun UsagePromptDialog(stargazersCount: Int?, secondPrompt: Boolean, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(if (secondPrompt) R.string.star_prompt_second_title else R.string.star_prompt_title)) },
        text = {
            val body = stringResource(if (secondPrompt) R.string.star_prompt_second_body else R.string.star_prompt_body)
            Text(if (stargazersCount == null) body else body + "\n\n" + pluralStringResource(R.plurals.star_prompt_count, stargazersCount, stargazersCount))
        },
        confirmButton = { Button(onClick = onConfirm) { Text(stringResource(R.string.star_prompt_confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(if (secondPrompt) R.string.star_prompt_never else R.string.star_prompt_later)) } },
    )
}
