/*
 * Holds Compose helpers for the chips of a chat's agents. renderSubagent draws only a chip's inner
 * row, and the caller supplies the chip around it.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.chat.SubagentInfo

/** Chips of the agents a chat runs. */
object ProfileUi {
    /** A subagent chip's content: its name, with a small spinner while it still runs. */
    @Composable
    fun renderSubagent(subagent: SubagentInfo) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The spinner shows only for the exact status "running"; any other status shows the
            // name alone.
            if (subagent.status == "running") CircularProgressIndicator(modifier = Modifier.size(10.dp), strokeWidth = 1.5.dp)
            // A long name is cut to one line and ends with an ellipsis.
            Text(subagent.name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
        }
    }
}
