package common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R

/** Fixed button contents shared by several screens. */
object CommonSingletons {
    val copyButtonContent: @Composable () -> Unit = {
        Icon(Icons.Outlined.ContentCopy, contentDescription = stringResource(R.string.chat_copy_code))
    }
}
