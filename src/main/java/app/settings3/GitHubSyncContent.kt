/*
 * Shows the update prompt for an available release across two pages: page 0 shows a notice with
 * the new version, and any other page lists the notes label, the current version and an estimated
 * size.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.runtime.UpdateAvailable
import app.theme.Dimensions
import com.dalvaro.andcode.R

@Composable
internal fun GitHubSyncContent(
    page: Int,
    state: UpdateAvailable,
) {
    // Any page other than 0, including negative ones, shows the detail column.
    if (page == 0) {
        Text(stringResource(R.string.settings_update_notice, state.release.version))
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimensions.itemSpacing),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(stringResource(R.string.settings_update_notes))
            Text(
                stringResource(R.string.settings_update_version_diff, state.currentVersion),
            )
            // The shown size is the asset size times four plus 67,108,864 bytes, so a
            // 10,000,000-byte asset is formatted from 107,108,864 bytes.
            Text(
                stringResource(
                    R.string.settings_update_size,
                    FileNodeMapper.formatBytes(state.release.asset.size * 4L + 67_108_864L),
                ),
                fontWeight = FontWeight.Medium,
            )
        }
    }
}
