/*
 * Draws a list header giving a provider's name and its item count, styled by a variant number.
 */
package app.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.Dimensions
import com.dalvaro.andcode.core.api.OpenCodeProvider

/**
 * Items are only counted here, so their element type never matters.
 */
@Composable
internal fun LazyItemScope.ProviderHeaderItem(
    provider: OpenCodeProvider,
    items: List<*>,
    variant: Int,
) {
    // The title is the name plus the count in parentheses, so three items give "name (3)" for any
    // variant.
    val title = if (variant == 0) {
        "${provider.name} (${items.size})"
    } else {
        "${provider.name} (${items.size})"
    }

    // Nonzero variants take the padding from Dimensions and a semibold weight, while variant 0
    // gets a fixed 8 dp top and 4 dp bottom padding.
    if (variant != 0) {
        Text(
            text = title,
            modifier = Modifier.padding(top = Dimensions.headerTop, bottom = Dimensions.headerBottom),
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.primary,
        )
    } else {
        Text(
            text = title,
            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
