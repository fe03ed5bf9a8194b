package app.chat

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R

/** Fixed pieces of the chat's lists and code blocks. */
object ChatSingletons {
    val copyIconContent: @Composable () -> Unit = {
        Icon(Icons.Outlined.ContentCopy, contentDescription = stringResource(R.string.chat_copy_code))
    }

    /** Room after the last message, so it can scroll clear of the composer. */
    val footer: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(8.dp)) }
}
