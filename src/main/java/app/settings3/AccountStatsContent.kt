/*
 * Renders an account statistics block as a Compose content lambda: invoke lays out a section
 * header, then two label and value rows whose values are the two stored timestamps formatted by
 * UiKit.formatDate.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import app.chat.StringRes
import app.common.UiKit

class AccountStatsContent(
    val createdAt: Long,
    val updatedAt: Long,
) : Function2<Composer?, Int, Unit> {
    /**
     * The composer and changed arguments are not read, so the block depends only on the two
     * constructor values.
     */
    override fun invoke(composer: Composer?, changed: Int) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            UiKit.SectionHeader(StringRes.resolve(R.string.account_stats))
            AppHelpers.InfoRow(
                StringRes.resolve(R.string.account_created_at),
                UiKit.formatDate(createdAt),
                0L,
                null,
            )
            AppHelpers.InfoRow(
                StringRes.resolve(R.string.account_updated_at),
                UiKit.formatDate(updatedAt),
                0L,
                null,
            )
        }
    }
}
