/*
 * Renders a stall notice as a composable column: a titled row with a tinted icon, a plural count
 * of affected runs, the text from stallMessage, an optional detail line, and a row of action
 * buttons. All content is derived from runCount and diagnosis on each composition. The only
 * outputs are the onRecheck and onStop callbacks, each fired by its button's click.
 */
package app.chat

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.diagnostics.SessionStatusKind
import app.diagnostics.StallDiagnosis
import app.icons.NoticeIcons
import app.ui.stallMessage

/**
 * In-chat stall notice: shows the number of affected runs and the stall diagnosis, with the
 * diagnosis detail for the runtime, stream and provider cases. Offers a recheck action and,
 * unless the runtime is unreachable, a Stop action.
 */
class StallNoticeContent(
  val runCount: Int,
  val diagnosis: StallDiagnosis,
  val context: Context,
  val iconTint: Color,
  val onRecheck: () -> Unit,
  val onStop: () -> Unit,
) {
  @Composable
  operator fun invoke() {
    Column(modifier = Modifier.padding(14.dp)) {
      Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Icon(NoticeIcons.stallIcon(), null, Modifier.size(18.dp), iconTint)
        Text(stringResource(2131755323), fontWeight = FontWeight.SemiBold)
      }
      Spacer(Modifier.height(6.dp))
      // The count is passed twice: for example, 3 selects the plural form and is also supplied as
      // that string's format argument.
      Text(
        pluralStringResource(2131623937, runCount, runCount),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
      )
      Spacer(Modifier.height(6.dp))
      Text(stallMessage(diagnosis, context))
      val kind = diagnosis.reason
      // The detail line is only shown for the runtime, stream and provider cases.
      val detail = diagnosis.detail
        ?.takeIf { !it.isBlank() }
        ?.takeIf {
          // A null or blank detail is dropped before the kind check, so STREAM_DISCONNECTED with a
          // detail of only spaces shows no detail line.
          kind == SessionStatusKind.RUNTIME_UNREACHABLE ||
            kind == SessionStatusKind.STREAM_DISCONNECTED ||
            kind == SessionStatusKind.PROVIDER_RETRYING
        }
      // The 4dp spacer sits inside this branch, so no extra gap is left when the detail is absent.
      if (detail != null) {
        Spacer(Modifier.height(4.dp))
        // Capped at four lines with an ellipsis, so a long detail cannot push the buttons far
        // down.
        Text(
          detail,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          overflow = TextOverflow.Ellipsis,
          maxLines = 4,
          style = MaterialTheme.typography.labelSmall,
        )
      }
      Spacer(Modifier.height(12.dp))
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        // weight(1f) on both buttons splits the row evenly; when Stop is hidden, Recheck takes the
        // full width.
        Button(
          onClick = onRecheck,
          modifier = Modifier.weight(1f).testTag("chat-stall-recheck"),
          content = ChatLambdas.recheckLabel,
        )
        // Stop is withheld only for RUNTIME_UNREACHABLE; every other reason, including ones
        // outside the detail list, shows it.
        if (kind != SessionStatusKind.RUNTIME_UNREACHABLE) {
          OutlinedButton(
            onClick = onStop,
            modifier = Modifier.weight(1f).testTag("chat-stall-stop"),
            content = ChatLambdas.stopLabel,
          )
        }
      }
    }
  }
}
