/*
 * Declared on RowScope so its pieces sit in the caller's row. The icon is 14 dp, and both texts
 * share labelMedium, differing only in weight.
 */
package app.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.filetype.pullRequestIcon
import com.dalvaro.andcode.core.api.PullRequestState

/**
 * Pull-request chip content: the state icon, "#number" and, when present, the title.
 */
@Composable
internal fun RowScope.PullRequestChipContent2(state: PullRequestState?, number: Int, title: String?) {
    // The nullable state goes to the pullRequestIcon extension as is.
    Icon(state.pullRequestIcon(), null, Modifier.size(14.dp))
    val t = MaterialTheme.typography
    Text("#$number", fontWeight = FontWeight.Medium, style = t.labelMedium)
    if (title != null) {
        Text(title, fontWeight = FontWeight.Normal, style = t.labelMedium)
    }
}
