/*
 * Renders one of eight fixed button labels as a Text, chosen by the index each shared instance was
 * built with.
 */
package app.schedule2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.runtime.Composable
import app.chat.StringRes

/**
 * Because the constructor is private, the eight companion instances are the only ones, so index
 * ranges from 0 to 7.
 */
class TextButtonContent private constructor(private val index: Int) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Indexes 0 and 3 render the same plain label, and 1 and 4 render another; index 2 uses
        // the same resource as 0 in medium weight.
        when (index) {
            0 -> Text(StringRes.stringResource(2131756088))
            1 -> Text(StringRes.stringResource(2131756040))
            2 -> Text(StringRes.stringResource(2131756088), fontWeight = FontWeight.Medium)
            3 -> Text(StringRes.stringResource(2131756088))
            4 -> Text(StringRes.stringResource(2131756040))
            // The label is drawn in the theme's error color.
            5 -> Text(StringRes.stringResource(2131755438), color = MaterialTheme.colorScheme.error)
            6 -> Text(StringRes.stringResource(2131755173))
            else -> Text(StringRes.stringResource(2131756058), color = MaterialTheme.colorScheme.onErrorContainer, fontWeight = FontWeight.Medium)
        }
    }

    /**
     * Each constant's position in this list matches its index; for example, SIXTH_VARIANT is index
     * 5, the label in error color.
     */
    companion object {
        val FIRST_VARIANT: TextButtonContent = TextButtonContent(0)
        val SECOND_VARIANT: TextButtonContent = TextButtonContent(1)
        val THIRD_VARIANT: TextButtonContent = TextButtonContent(2)
        val FOURTH_VARIANT: TextButtonContent = TextButtonContent(3)
        val FIFTH_VARIANT: TextButtonContent = TextButtonContent(4)
        val SIXTH_VARIANT: TextButtonContent = TextButtonContent(5)
        val SEVENTH_VARIANT: TextButtonContent = TextButtonContent(6)
        val EIGHTH_VARIANT: TextButtonContent = TextButtonContent(7)
    }
}
