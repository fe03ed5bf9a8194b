/*
 * Shows one text label picked from string resources using the read-only provider list state; the
 * theme value fixed at construction decides which rule picks it.
 */
package app.diffview

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.settings3.ProviderListState2

internal class ButtonContent(
    private val readOnly: ProviderListState2,
    private val theme: Int
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        when (theme) {
            0 -> {
                // Loading is checked first, so it wins: loading with an existing config still
                // shows the loading string.
                Text(
                    text = if (readOnly.isLoading) {
                        stringResource(2131755575)
                    } else if (readOnly.existingConfig == null) {
                        stringResource(2131755548)
                    } else {
                        stringResource(2131755551)
                    }
                )
            }

            else -> {
                // Any theme other than 0 ignores existingConfig and picks only between the loading
                // string and the string theme 0 uses for a null config.
                Text(
                    text = if (readOnly.isLoading) stringResource(
                        2131755575
                    ) else stringResource(2131755548)
                )
            }
        }
    }
}
