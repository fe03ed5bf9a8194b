/*
 * Holds two fixed button labels; each one draws a Text from a string resource inside a RowScope.
 */
package app.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R

/** Button labels of the chat's notices. */
object ChatLambdas {
    /**
     * As a val in an object, every use shares this one lambda instance.
     */
    val recheckLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.chat_stall_recheck)) }

    val stopLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.chat_stall_stop)) }
}
