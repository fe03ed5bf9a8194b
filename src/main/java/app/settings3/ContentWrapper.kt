/*
 * Wraps a composable body so it can be called as a plain function of a Composer and a change mask.
 * Depending on mode, it either calls the body directly or places it in a Column with vertical
 * padding from Dimensions.verticalPadding, top arrangement and start alignment.
 */
package app.settings3

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import app.theme.Dimensions

class ContentWrapper(content: ComposableLambda, val mode: Int) : (Any?, Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    val content: (Any?, Any?) -> Any? = content as (Any?, Any?) -> Any?

    override fun invoke(arg0: Any?, arg1: Any?): Any {
        when (mode) {
            0 -> {
                val q = arg0 as Composer
                val qq = (arg1 as Number).toInt()
                // Skipping needs the low two bits of the mask to equal 2 and the composer to be
                // skipping: 2 can skip, while 3 and 0 always compose. In both modes the body is
                // passed 0 as its mask.
                if (((qq and 3) == 2 && q.skipping)) { q.skipToGroupEnd() } else { content(q, 0) }
            }
            else -> {
                val q = arg0 as Composer
                val qq = (arg1 as Number).toInt()
                if (((qq and 3) == 2 && q.skipping)) { q.skipToGroupEnd() } else { q.call { Column(modifier = Modifier.padding(vertical = Dimensions.verticalPadding), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { content(q, 0) } } }
            }
        }
        return Unit
    }
}
