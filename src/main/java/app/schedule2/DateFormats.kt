package app.schedule2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

object DateFormats {
    /** A date in the device's medium style, e.g. "12 May 2026". */
    @JvmField
    val formatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

    /** A chip showing a chosen date; tapping it picks another. */
    @JvmStatic
    @Composable
    fun renderDateChip(text: String, onClick: () -> Unit, modifier: Modifier) {
        AssistChip(
            onClick = onClick,
            label = { Text(text) },
            modifier = modifier,
            leadingIcon = { Icon(Icons.Filled.DateRange, contentDescription = null) },
        )
    }
}
