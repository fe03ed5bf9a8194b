/*
 * Draws an app's version and channel in one of five layouts chosen by kind. Kinds 0 and 1 show
 * titled cards of labeled values, kind 2 shows two setting rows with a divider, kind 3 shows a
 * label row with a trailing icon, and any other kind shows two plain texts. With the defaults,
 * kind 0 shows "1.2.31" and "release" in the version card.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.chat.StringRes
import com.dalvaro.andcode.R
import app.runtime.AppIcons
import app.settings3.AppHelpers.showLabeledValue

class Installer(
    private val version: String = "1.2.31",
    private val channel: String = "release",
    private val kind: Int = 0,
) {
    @Composable
    fun Content() {
        // The layout is fixed at construction, since kind is a private val.
        when (kind) {
            0 ->
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionTitle(StringRes.string(R.string.card_version_icon))
                    showLabeledValue(StringRes.string(R.string.card_version_version), version, 0L, null)
                    showLabeledValue(StringRes.string(R.string.card_version_channel), channel, 0L, null)
                }
            1 ->
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionTitle(StringRes.string(R.string.card_build_icon))
                    showLabeledValue(StringRes.string(R.string.card_build_version), version, 0L, null)
                    showLabeledValue(StringRes.string(R.string.card_build_channel), channel, 0L, null)
                }
            // Kind 2 and the fallback emit sibling elements with no container of their own, so the
            // caller's layout decides how they stack.
            2 -> {
                renderSettingRow(
                    icon = StringRes.icon(),
                    title = StringRes.string(R.string.settings_app_version),
                    detail = version,
                    onClick = {},
                )
                renderDivider()
                renderSettingRow(
                    icon = StringRes.icon(),
                    title = StringRes.string(R.string.settings_channel),
                    detail = channel,
                    onClick = {},
                )
            }
            3 ->
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1 takes the remaining width, which pushes the icon to the end of the
                    // row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = StringRes.string(R.string.button_app_name),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(text = version, style = MaterialTheme.typography.bodyLarge)
                        // Only this layout hides a blank channel; for example, channel "" leaves
                        // only the label and the version.
                        if (channel.isNotBlank()) {
                            Text(
                                text = channel,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    Icon(
                        imageVector = AppIcons.trailingIcon(),
                        contentDescription = StringRes.string(R.string.button_app_name),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            else -> {
                // The fallback shows the version in the error color and the channel in a muted
                // color.
                Text(text = version, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Medium)
                Text(text = channel, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
