package app.chat

import O.K6
import Q0.z_2
import androidx.compose.foundation.layout.c_2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.list.ItemListContent
import math.MathUtils
import y.h0_2

/**
 * With a link it shows the pull-request icon and label. Without one it shows the more icon and
 * "+N" for hidden items.
 */
@Composable
private fun app.chat.PullRequestChipContent(hasLink: Boolean, hiddenCount: Int) {
    Icon(if (hasLink) MathUtils.pullRequestIcon() else ItemListContent.moreIcon(), contentDescription = null, modifier = c_2.n(Modifier, 14f))
    Text(text = if (hasLink) stringResource(2131755849) else "+$hiddenCount", fontWeight = z_2.m, style = K6.a.current.n)
}
