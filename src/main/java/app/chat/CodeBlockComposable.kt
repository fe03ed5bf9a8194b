/*
 * Renders a code snippet with a copy button in two layouts. CodeBlockComposable overlays the
 * button on the top-right corner of text that scrolls sideways. CodeCopyRow puts selectable text
 * beside the button. Both build a CopyCallback from the same clipboard manager, code and context,
 * with a different trailing flag (0 for the block, 1 for the row), and hand it to an IconButton as
 * its click handler.
 */
package app.chat

import androidx.compose.ui.platform.ClipboardManager as x0_2
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import app.theme.AppFonts
import app.theme.Dimens
import common.CommonSingletons

@Composable
fun CodeBlockComposable(
    clipboardCallback: x0_2,
    code: String,
    context: Context
) {
    Box(contentAlignment = Alignment.TopStart) {
        // Code is always laid out left to right and scrolls sideways; the end padding leaves room for the copy button.
        Text(
            code,
            modifier = Modifier
                .padding(top = 10.dp, end = 52.dp, bottom = 10.dp)
                .horizontalScroll(rememberScrollState())
                .padding(start = 10.dp),
            fontFamily = AppFonts.codeFontFamily,
            style = MaterialTheme.typography.bodySmall.copy(textDirection = TextDirection.Ltr)
        )
        // The callback is remembered and keyed on all three arguments, so it is rebuilt only when
        // one of them changes. Otherwise IconButton gets the same onClick instance on every
        // recomposition.
        val copyCallback = remember(clipboardCallback, code, context) { CopyCallback(clipboardCallback, code, context, 0) }
        IconButton(
            onClick = copyCallback,
            modifier = Modifier.align(Alignment.TopEnd).testTag("chat-code-block-copy"),
            content = ChatSingletons.copyIconContent
        )
    }
}

@Composable
fun CodeCopyRow(
    clipboardCallback: x0_2,
    code: String,
    context: Context
) {
    Row(
        modifier = Modifier.padding(horizontal = Dimens.rowPadding, vertical = Dimens.rowSpacing),
        horizontalArrangement = Arrangement.spacedBy(Dimens.rowSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only this layout wraps the text in SelectionContainer, so the user can also select it by
        // hand.
        SelectionContainer { Text(code, fontFamily = AppFonts.codeFontFamily, style = MaterialTheme.typography.bodySmall) }
        val copyCallback = remember(clipboardCallback, code, context) { CopyCallback(clipboardCallback, code, context, 1) }
        IconButton(onClick = copyCallback, content = CommonSingletons.copyButtonContent)
    }
}
