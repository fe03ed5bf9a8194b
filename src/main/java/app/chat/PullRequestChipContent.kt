/*
 * Lays out the content of a pull-request chip inside a row: a small icon followed by a medium
 * label.
 */
package app.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.automirrored.filled.CallMerge
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.RowScope

@Composable
private fun RowScope.PullRequestChipContent(hasLink: Boolean, hiddenCount: Int) {
    // The icon carries no content description because the text beside it carries the meaning.
    Icon(if (hasLink) Icons.AutoMirrored.Filled.CallMerge else Icons.Filled.MoreHoriz, contentDescription = null, modifier = Modifier.size(14.dp))
    // With a link, a fixed string resource is shown. Without one, the hidden count is shown, so a
    // hiddenCount of 3 reads "+3".
    Text(text = if (hasLink) stringResource(2131755849) else "+$hiddenCount", fontWeight = FontWeight.Normal, style = MaterialTheme.typography.labelMedium)
}
