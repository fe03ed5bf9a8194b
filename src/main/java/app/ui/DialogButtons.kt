/*
 * Holds parameterless composable lambdas used as slot content. The RowScope ones fill button rows
 * with an optional icon, a gap and a text label. The LazyItemScope ones fill a single list item.
 * Each is created once as a property of the object and reads only string resources, the current
 * MaterialTheme and icon providers.
 */
package app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.components.ContentCard
import app.launch.ActivityHelper
import app.navigation.AppScreenKt
import app.webview.WebViewIcons

internal object DialogButtons {
    /**
     * The icon is fixed at 18 dp and followed by a 6 dp gap before the label. Its content
     * description comes from its own string resource, separate from the label's.
     */
    val ConfirmButton: @Composable RowScope.() -> Unit = {
        Icon(
            ActivityHelper.confirmIcon(),
            stringResource(2131755188),
            Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(text = stringResource(2131756418))
    }

    /**
     * Hands the whole item to ContentCard, with DialogItems.CardContent as the card's body.
     */
    val ServerItemContent: @Composable LazyItemScope.() -> Unit = {
        ContentCard(content = DialogItems.CardContent)
    }

    /**
     * CancelButton, ReconnectButton and DismissButton read the same string resource, so they show
     * the same label, and changing that resource changes all three.
     */
    val CancelButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(2131755173))
    }

    val RetryButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(2131756440))
    }

    val ReconnectButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(2131755173))
    }

    /**
     * Secondary text in bodySmall with the onSurfaceVariant color, padded 8 dp above and below.
     */
    val ErrorItemContent: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(2131756439),
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    val DismissButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(2131755173))
    }

    /**
     * The gap is a Spacer with 4 dp horizontal padding, which makes it 8 dp wide in total,
     * compared with the fixed 6 dp in ConfirmButton. The icon has no size modifier, so it keeps
     * Icon's default size.
     */
    val SettingsButton: @Composable RowScope.() -> Unit = {
        Icon(
            WebViewIcons.settingsIcon(),
            stringResource(2131755242)
        )
        Spacer(Modifier.padding(horizontal = 4.dp))
        Text(text = stringResource(2131755085))
    }

    /**
     * Same layout as SettingsButton, but the icon comes from AppScreenKt and the description and
     * label use different resources.
     */
    val OutlinedSettingsButton: @Composable RowScope.() -> Unit = {
        Icon(
            AppScreenKt.outlinedSettingsIcon(),
            stringResource(2131755219)
        )
        Spacer(Modifier.padding(horizontal = 4.dp))
        Text(text = stringResource(2131755475))
    }

    /**
     * The explicit fontWeight overrides the weight that titleMedium would otherwise give.
     */
    val ErrorItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(2131756026),
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.titleMedium
        )
    }

    val ResetButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(2131756126))
    }
}
