/*
 * Each class renders one row when it is invoked as a function. The first shows an attachment's
 * filename and a close icon that passes the card's index to a removal callback. The second shows
 * an icon, a label above an already formatted value, and a trailing arrow. Both keep their inputs
 * as constructor properties and take colors and typography from the current MaterialTheme, so a
 * caller only has to construct them and invoke them inside a composition.
 */
package app.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.core.api.PromptAttachment
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import com.dalvaro.andcode.R

/** Contenu textuel d'une carte jointe. */
class AttachmentCardContent(
    private val att: PromptAttachment,
    private val onRemove: (Int) -> Unit,
    private val index: Int,
) {
    /**
     * The invoke operator lets a caller write AttachmentCardContent(...)() inside a composable. It
     * holds no state of its own, so each recomposition redraws the row from att and index.
     */
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Outlined.AttachFile,
                stringResource(R.string.chat_attachment_remove),
                Modifier.size(14.dp),
                MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // A fixed 120 dp width, a single line and an ellipsis keep a long filename from
            // pushing the close icon out of the row, so the row keeps the same width whatever the
            // name's length.
            Text(
                att.filename,
                Modifier.width(120.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
            // Only this icon is clickable. A click passes the index given at construction rather
            // than looking up a position, so when the list changes the caller must build new
            // instances for each index to match its attachment.
            Icon(
                Icons.Filled.Close,
                stringResource(R.string.chat_attachment_add_text),
                Modifier.size(14.dp).clickable(onClick = {
                    onRemove(index)
                }),
                MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Contenu d'une carte de valeur déjà formatée. */
class CardContent(
    private val iconRes: Int,
    private val label: String,
    private val value: String,
) {
    /**
     * The same invocation pattern applies here. iconRes must be a drawable resource id, because
     * painterResource loads it.
     */
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painterResource(iconRes),
                null,
                Modifier.size(20.dp),
                MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.height(10.dp))
            // weight(1f) gives this column all the width left after the two icons, which pushes
            // the arrow to the row's right end.
            Column(
                modifier = Modifier.weight(1f),
            ) {
                Text(
                    label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                Text(
                    value,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            // The arrow reuses label as its content description. With no size modifier, it takes
            // the Icon default size.
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                label,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
