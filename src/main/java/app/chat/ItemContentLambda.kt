/*
 * Returns a composable lazy-list item body chosen by kind. Kind 0 draws a full-width button with 8
 * dp top padding that runs content when clicked. Any other kind draws an icon-and-label row with
 * the models picker text and also passes content to it.
 */
package app.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.components.IconLabelRow
import com.dalvaro.andcode.R

/** Content of a single lazy-list item; [kind] selects which item is shown. */
fun ItemContentLambda(kind: Int, content: () -> Unit): @Composable LazyItemScope.() -> Unit = {
    when (kind) {
        0 -> {
            Button(
                onClick = content,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                content = ItemButtonContent,
            )
        }
        else -> {
            IconLabelRow(G4.c_2.A(), stringResource(R.string.models_picker), content)
        }
    }
}
