/*
 * Lays out a row of text buttons whose content lambdas come from shared sets. Kind 0 uses the
 * offline layout, with a message column before the buttons. Every other kind shows just the
 * buttons and leaves out the secondary one when it is null.
 */
package app.webview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.AppKeys
import com.dalvaro.andcode.R

/**
 * Row of action buttons; with [kind] 0 it also shows the offline message
 * next to the buttons.
 */
@Composable
fun ContentComposable(
    secondaryAction: (() -> Unit)?,
    primaryAction: () -> Unit,
    kind: Int,
) {
  when (kind) {
    0 -> {
      Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Weight 1 lets the two text lines take the leftover width, which pushes the buttons to
        // the row's end.
        Column(modifier = Modifier.weight(1f)) {
          Text(
            text = stringResource(R.string.string_web_offline),
            style = MaterialTheme.typography.titleSmall,
            )
          Text(
            text = stringResource(R.string.string_web_dino_game_hint),
            style = MaterialTheme.typography.bodySmall,
          )
        }
        // Kind 0 requires a secondary action; passing null throws here.
        TextButton(
          onClick = secondaryAction!!,
          content = ScreenLambdaSet.secondaryButtonContent,
        )
        Button(
          onClick = primaryAction,
          modifier = Modifier.padding(start = 8.dp),
          content = ScreenLambdaSet.primaryButtonContent,
        )
      }
    }

    else -> {
      Row(verticalAlignment = Alignment.CenterVertically) {
        // The secondary button comes first, so the primary one always ends the row.
        secondaryAction?.let { TextButton(onClick = it, content = AppKeys.secondaryButtonContent) }
        TextButton(
          onClick = primaryAction,
          content = AppKeys.primaryButtonContent,
        )
      }
    }
  }
}
