/*
 * Draws one row of a repository list as a padded column: the repository's short name in body text,
 * and beneath it the full name in smaller, muted text.
 */
package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.settings3.GitHubRepo

/** A repository of the picker's list: its name over its owner/name. */
@Composable
fun RepositoryRowContent(repository: GitHubRepo) {
    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(repository.name, style = MaterialTheme.typography.bodyLarge)
        // The onSurfaceVariant colour mutes the full name, so the short name reads first.
        Text(repository.fullName, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
