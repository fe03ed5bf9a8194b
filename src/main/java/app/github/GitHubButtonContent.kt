package app.github

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R

/**
 * Content of the GitHub button: the GitHub icon followed by its label.
 */
internal val GitHubButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        GitHubIcon,
        contentDescription = null,
    )
    Text(
        text = stringResource(R.string.content_description_github),
        modifier = Modifier.padding(start = 8.dp),
    )
}
