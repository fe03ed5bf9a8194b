/*
 * Holds independent helpers for the settings screens, with no shared state between them. Each one
 * is marked @JvmStatic so Java code can call it on the object directly. One group compares values
 * and opens links through the system. The composables draw a GitHub star badge, an OK-only dialog
 * and a tappable row with a chevron, and the last one forwards to the GitHub account page.
 */
package app.settings3

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.github.GitHubStarSnapshot

/** Ordering, links and GitHub pieces of the settings screens. */
object Comparisons {
    /** Nulls first, otherwise natural order. */
    @JvmStatic
    fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int = kotlin.comparisons.compareValues(a, b)

    /** Opens [url] in the browser; does nothing when no app can show it. */
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the
        // application context, which Android rejects without the flag.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Only ActivityNotFoundException is caught, so a device with no viewer leaves the screen
        // unchanged while other failures still propagate.
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
        }
    }

    /** The star state of the repository: a filled star when starred, and the count when known. */
    @Composable
    @JvmStatic
    fun compareStargazers(snapshot: GitHubStarSnapshot) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // starred is nullable, so both null (unknown) and false show the outlined star.
            Icon(
                imageVector = if (snapshot.starred == true) Icons.Filled.Star else Icons.Filled.StarBorder,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
            // A null count leaves only the icon; a count of 42 adds the text "42" beside it.
            snapshot.stargazersCount?.let { Text(it.toString(), style = MaterialTheme.typography.labelLarge) }
        }
    }

    /** A dialog that shows [label] until it is dismissed. */
    @Composable
    @JvmStatic
    fun showDialog(label: String, onDismiss: () -> Unit) {
        // Both the outside tap or back press and the OK button call onDismiss, so the caller must
        // stop composing this dialog to hide it.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.ok)) } },
            text = { Text(label) },
        )
    }

    /** A clickable row with [label] and a chevron. */
    @Composable
    @JvmStatic
    fun renderComparisonRow(label: String, action: () -> Unit) {
        // clickable comes before padding, so the padded area is part of the touch target too.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = action).padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label all the leftover width, which pins the chevron to the
            // right edge.
            Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    /** The GitHub account page; see [GitHubSettingsScreen]. */
    @Composable
    @JvmStatic
    fun gitHubSettingsScreen(
        state: SettingsUiState,
        onBeginDeviceFlow: () -> Unit,
        onDisconnectGitHub: () -> Unit,
        onOpenUrl: (String) -> Unit,
        onBack: () -> Unit,
    ) = GitHubSettingsScreen(state, onBeginDeviceFlow, onDisconnectGitHub, onOpenUrl, onBack)
}
