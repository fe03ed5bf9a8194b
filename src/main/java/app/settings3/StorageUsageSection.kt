/*
 * Shows a titled column of three storage figures, labeled as app usage, cache and data.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.chat.StringRes
import com.dalvaro.andcode.R
import app.settings3.AppHelpers.showLabeledValue

@Composable
public fun StorageUsageSection(
    appMb: Long,
    cacheMb: Long,
    dataMb: Long,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionTitle(StringRes.string(R.string.card_storage_icon))
        // Values are shown unconverted with an "MB" suffix and no space, so appMb 120 reads
        // "120MB".
        showLabeledValue(StringRes.string(R.string.card_storage_usage), "${appMb}MB", 0L, null)
        showLabeledValue(StringRes.string(R.string.card_storage_cache), "${cacheMb}MB", 0L, null)
        showLabeledValue(StringRes.string(R.string.card_storage_data), "${dataMb}MB", 0L, null)
    }
}
