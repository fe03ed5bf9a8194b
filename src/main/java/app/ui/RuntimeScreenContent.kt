/*
 * Renders one section of the runtime screen from a LocalRuntimeDiagnostics snapshot, choosing the
 * section by kind. Every branch resolves its labels through StringRes with the current composer,
 * so invoke must run inside a composition. Byte counts go through FileNodeMapper.formatBytes and
 * label/value pairs through AgentScreen.infoRow. The status branch hands the process uptime to
 * formatUptime, which splits milliseconds into hours, minutes and seconds.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.agent.status.Ready
import app.chat.StringRes
import androidx.compose.material.icons.Icons
import app.runtime.LocalRuntimeDiagnostics
import app.settings3.AgentScreen
import app.settings3.AppHelpers
import app.settings3.FileNodeMapper
import androidx.compose.material.icons.filled.CheckCircle
import kotlin.jvm.functions.Function2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import com.dalvaro.andcode.R

/** A single block of the runtime screen. */
class RuntimeScreenContent_ScreenBlock(
  val state: LocalRuntimeDiagnostics,
  val kind: Int,
) {
  /**
   * kind picks the block: 0 shows storage sizes, 1 shows status and process details, and any other
   * value shows the tool list.
   */
  @Composable operator fun invoke() {
    // The composer is captured once and passed to every StringRes lookup and to formatUptime.
    val composer = currentComposer
    when (kind) {
      0 -> {
        Text(
          text = StringRes.getString(R.string.runtime_section_storage, composer),
          fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(10.dp))
        AgentScreen.infoRow(
          label = StringRes.getString(R.string.runtime_size, composer),
          value = FileNodeMapper.formatBytes(state.runtimeBytes),
        )
        AgentScreen.infoRow(
          label = StringRes.getString(R.string.runtime_free_space, composer),
          value = FileNodeMapper.formatBytes(state.freeBytes),
        )
      }
      1 -> {
        // The section title and the status label sit at opposite ends of one full-width row.
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceBetween,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Text(
            text = StringRes.getString(R.string.runtime_section_status, composer),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
          )
          // The second argument is true only when the status is Ready; every other status passes
          // false.
          AppHelpers.showDimmedText(
            FileNodeMapper.statusLabel(state.status),
            state.status is Ready,
            null,
          )
        }
        Spacer(Modifier.height(10.dp))
        Text(
          text = StringRes.getString(R.string.runtime_section_detail, composer),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(10.dp))
        // A blank ABI string is shown as a dash rather than as an empty value.
        AgentScreen.infoRow(label = "ABI", value = state.abi.ifBlank { "—" })
        // When no process info exists, the PID, memory and uptime rows are left out entirely
        // rather than shown empty.
        state.process?.let { process ->
          AgentScreen.infoRow(
            label = "PID",
            value = process.pid?.toString() ?: StringRes.getString(R.string.common_none, composer),
          )
          // Memory falls back to the shared none string when rssBytes is null, matching how a
          // missing PID is shown.
          AgentScreen.infoRow(
            label = StringRes.getString(R.string.runtime_memory, composer),
            value =
              process.rssBytes
                ?.let { FileNodeMapper.formatBytes(it) }
                ?: StringRes.getString(R.string.common_none, composer),
          )
          // Uptime goes through formatUptime, so 3,725,000 ms is shown with the hours string as 1
          // and 2.
          AgentScreen.infoRow(
            label = StringRes.getString(R.string.runtime_uptime, composer),
            value = formatUptime(process.uptimeMillis, composer),
          )
        }
      }
      else -> {
        Text(
          text = StringRes.getString(R.string.runtime_section_tools, composer),
          fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(8.dp))
        // One row is drawn per tool string in list order; an empty tools list leaves only the
        // heading and spacer.
        for (tool in state.tools) {
          Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
          ) {
            // The list holds the installed components only, so each row gets the installed icon.
            val icon = Icons.Filled.CheckCircle
            Icon(
              imageVector = icon,
              contentDescription = StringRes.getString(R.string.runtime_tool_icon, composer),
              tint = MaterialTheme.colorScheme.primary,
            )
            // The weight lets the text column take all width left after the icon and the 10 dp
            // gap.
            Column(modifier = Modifier.weight(1f)) {
              Text(
                text = tool,
                fontWeight = FontWeight.Medium,
              )
              // The installed label is capped at three lines so a long translation cannot stretch
              // the row without limit.
              Text(
                text = StringRes.getString(R.string.runtime_tool_installed, composer),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 3,
                style = MaterialTheme.typography.bodySmall,
              )
            }
          }
        }
      }
    }
  }

  // Negative uptimes are clamped to zero; the two largest non-zero units are shown.
  private fun formatUptime(uptimeMillis: Long, composer: Composer): String {
    // Integer division drops sub-second parts: 3,725,999 ms and 3,725,000 ms both give 3725
    // seconds.
    val totalSeconds = uptimeMillis.coerceAtLeast(0L) / 1000L
    // For 3725 seconds this gives 1 hour, then 125 seconds remain for minutes (2) and seconds (5).
    val hours = totalSeconds / 3600L
    val minutes = (totalSeconds % 3600L) / 60L
    val seconds = totalSeconds % 60L
    // Only the first matching unit and the next smaller one are passed on. 1 h 2 min 5 s drops the
    // seconds, 0 h 2 min 5 s drops the hours, and anything under a minute, including zero, uses
    // the seconds string alone.
    return when {
      // Minutes may be zero here, as in 7200 s, which gives 2 and 0.
      hours > 0L -> StringRes.formatString(R.string.runtime_uptime_hours, arrayOf(hours, minutes), composer)
      minutes > 0L -> StringRes.formatString(R.string.runtime_uptime_minutes, arrayOf(minutes, seconds), composer)
      else -> StringRes.formatString(R.string.runtime_uptime_seconds, arrayOf(seconds), composer)
    }
  }
}
