/*
 * Renders one content lambda inside one of three Column layouts: a full-size scrolling body inside
 * the scaffold's insets, a column that spaces children by Dimensions.contentSpacing, or a card
 * body padded by 18 dp. Render chooses the layout by arity and casts its receiver only in the
 * scaffold case.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.Dimensions

// Wraps the given content for a scaffold body, a lazy list item or a card body, chosen by arity.
private class ScreenContentLambda(
    private val arity: Int,
    private val content: @Composable () -> Unit,
) {
    @Composable
    fun Render(receiver: Any) {
        when (arity) {
            // Arity 0 requires the receiver to be PaddingValues or the cast throws; any arity
            // other than 0 or 1 selects the card.
            0 -> RenderScaffold(receiver as PaddingValues)
            1 -> RenderColumn()
            else -> RenderCard()
        }
    }

    @Composable
    private fun RenderScaffold(innerPadding: PaddingValues) {
        // The scaffold insets are applied before verticalScroll so they stay fixed, while the
        // second padding comes after it and scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(start = Dimensions.contentSpacing, top = 6.dp, end = Dimensions.contentSpacing, bottom = 28.dp),
            verticalArrangement = Arrangement.Top
        ){
            content()
        }
    }

    @Composable
    private fun RenderColumn() {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimensions.contentSpacing)
        ) {
            content()
        }
    }

    @Composable
    private fun RenderCard() {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.Top
        ) {
            content()
        }
    }
}
