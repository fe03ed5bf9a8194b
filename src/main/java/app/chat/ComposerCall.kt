package app.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/** Runs [content] in the composition of a lambda class that holds the composer itself. */
@Suppress("UNCHECKED_CAST")
internal fun Composer.call(content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(this, 0)
}
