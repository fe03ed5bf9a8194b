/*
 * Renders one row of a lazy list by index, with the layout and the cast chosen by the variant
 * fixed at construction, and sends every tap to one callback. What the callback receives differs
 * by variant: the index for bitmaps and the item itself for the others, so the caller must read it
 * according to the variant. Each item must have the type its variant expects, or the cast throws.
 */
package app.chat

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import app.settings3.UiHelpers
import app.settings3.ProfileUi

/**
 * Item content for several lazy lists; [variant] selects the kind of list:
 * 0 = attached bitmaps (click removes by index), 1 = subagent chips,
 * 2 = file nodes, anything else = plain labels.
 */
private class LazyItemsContent(
    private val variant: Int,
    private val items: List<Any?>,
    private val onItemClick: (Any?) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(idx: Int) {
        when (variant) {
            0 -> {
                // The cast throws ClassCastException if this variant's list holds anything other
                // than a Bitmap.
                val bitmap = items[idx] as Bitmap
                Box {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = stringResource(2131755182),
                        modifier = Modifier.size(56.dp).clip(RoundedCornerShape(8)),
                        contentScale = ContentScale.Crop,
                    )
                    // The close icon sits over the thumbnail's top-end corner and passes the index
                    // rather than the bitmap, so the caller removes the item by position.
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = stringResource(2131755236),
                        modifier = Modifier
                            .size(18.dp)
                            .align(Alignment.TopEnd)
                            .clickable { onItemClick(idx) },
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
            1 -> {
                val subagent = items[idx] as SubagentInfo
                // The whole chip is clickable, and percentage corners of 100 give it pill-shaped
                // ends.
                Surface(
                    onClick = { onItemClick(subagent) },
                    shape = RoundedCornerShape(100),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    ProfileUi.renderSubagent(subagent)
                }
            }
            2 -> {
                val node = items[idx] as OpenCodeFileNode
                // The click modifier goes on the row wrapper, and the callback receives the node
                // itself.
                UiHelpers.renderListRow(Modifier.clickable { onItemClick(node) }) {
                    UiHelpers.renderFileNode(node)
                }
            }
            else -> {
                // This fallback handles every other variant value, including negative ones, so the
                // items here must be Strings.
                val label = items[idx] as String
                UiHelpers.renderLabel(Icons.Default.History, label, onClick = { onItemClick(label) })
            }
        }
    }
}
