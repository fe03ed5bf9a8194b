/*
 * Draws a table as a column. A header row of medium-weight cells comes first, then a faint
 * divider, then one row for each data row, spaced 4dp apart inside 8dp padding. Each body row is
 * fitted to the header count so the columns line up: extra cells are cut and short rows are padded
 * with empty strings. Every cell is drawn by FolderState.TableCell with the same text and muted
 * colors.
 */
package app.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class TableContent(
    private val table: Table,
    private val textColor: Color,
    private val mutedColor: Color,
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(modifier = Modifier.fillMaxWidth()) {
                table.headers.forEach { header ->
                    FolderState.TableCell(
                        text = header,
                        textStyle = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                        color = textColor,
                        muted = mutedColor,
                    )
                }
            }
            // The outline color at 40% alpha keeps the divider faint.
            HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
            // With 3 headers, a 5-cell row keeps its first 3 cells and a 1-cell row gains 2 empty
            // strings. coerceAtLeast(0) keeps the List size from going negative for long rows,
            // which would throw. With no headers, every row renders no cells.
            table.rows.forEach { row ->
                // Trim or pad each row to the header count.
                val cells = row.take(table.headers.size) +
                    List((table.headers.size - row.size).coerceAtLeast(0)) { "" }
                Row(modifier = Modifier.fillMaxWidth()) {
                    cells.forEach { cell ->
                        FolderState.TableCell(
                            text = cell,
                            textStyle = MaterialTheme.typography.bodyMedium,
                            color = textColor,
                            muted = mutedColor,
                        )
                    }
                }
            }
        }
    }
}
