package app.settings3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs [content] in this composer. Lets holders whose callers pass the composer themselves (in an
 * order of their own) call ordinary composables.
 */
@Suppress("UNCHECKED_CAST")
internal fun Composer.call(content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit).invoke(this, 0)
}
