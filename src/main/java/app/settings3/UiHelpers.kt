package app.settings3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.core.api.OpenCodeFileNode

/** Text and list pieces shared by the chat, workspace and settings screens. */
object UiHelpers {
    @JvmStatic
    fun <T> singletonListOf(element: T): List<T> = listOf(element)

    /** A small title in the primary colour above a group of rows. */
    @JvmStatic
    fun renderSectionTitle(text: String, composer: Composer, changed: Int) = composer.call {
        Text(
            text = text,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(vertical = 8.dp),
        )
    }

    /** An error message in the error colour. */
    @JvmStatic
    fun renderErrorText(text: String, composer: Composer, changed: Int) = composer.call {
        Text(text = text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
    }

    /** Patch text in a monospaced font, as it came. */
    @JvmStatic
    fun renderPatchText(text: String, composer: Composer, changed: Int) = composer.call {
        Text(text = text, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
    }

    /** A unified diff: added lines green, removed lines red, hunk headers in the primary colour. */
    @JvmStatic
    fun renderPatchDiff(text: String, composer: Composer, changed: Int) = composer.call {
        Column {
            for (line in text.lines()) {
                val color = when {
                    line.startsWith("+++") || line.startsWith("---") -> MaterialTheme.colorScheme.onSurfaceVariant
                    line.startsWith("+") -> Color(0xFF2E7D32)
                    line.startsWith("-") -> Color(0xFFC62828)
                    line.startsWith("@@") -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.onSurface
                }
                Text(text = line, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace, color = color)
            }
        }
    }

    /** A label followed by its count. */
    @Composable
    @JvmStatic
    fun renderCountLabel(label: String, count: Int) {
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.labelLarge)
            Text(count.toString(), style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }

    /** A round badge of [size] dp with the first letter of [providerId]. */
    @Composable
    @JvmStatic
    fun renderProviderIcon(providerId: String, modifier: Modifier, size: Int) {
        Box(
            modifier = modifier.size(size.dp).background(MaterialTheme.colorScheme.secondaryContainer, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = providerId.firstOrNull()?.uppercase() ?: "?",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSecondaryContainer,
            )
        }
    }

    /** A full-width list row. */
    @Composable
    fun renderListRow(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
        Row(
            modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }

    /** A file or folder icon and the node's name; ignored files are dimmed. */
    @Composable
    fun renderFileNode(node: OpenCodeFileNode) {
        Icon(
            imageVector = if (node.type == "directory") Icons.Filled.Folder else Icons.AutoMirrored.Filled.InsertDriveFile,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = node.name,
            style = MaterialTheme.typography.bodyLarge,
            color = if (node.ignored) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
        )
    }

    /** A clickable row with an icon and a label. */
    @Composable
    fun renderLabel(icon: ImageVector, label: String, onClick: () -> Unit) {
        renderListRow(Modifier.clickable(onClick = onClick)) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(label, style = MaterialTheme.typography.bodyLarge)
        }
    }

    /** A prompt the provider asks: its title, explanation and the current value when there is one. */
    @Composable
    @JvmStatic
    fun renderProviderPrompt(title: String, message: String, value: String) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            Text(message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (value.isNotEmpty()) Text(value, style = MaterialTheme.typography.bodyMedium, fontFamily = FontFamily.Monospace)
        }
    }

    /** The provider sign-in dialog; see [ProviderAuthDialog]. */
    @Composable
    @JvmStatic
    fun renderProviderAuthDialog(
        state: ProviderAuthDialogState,
        onSelectMethod: (Int) -> Unit,
        onUpdateInput: (String, String) -> Unit,
        onUpdateApiKey: (String) -> Unit,
        onSubmit: () -> Unit,
        onCompleteOAuth: (String) -> Unit,
        onOpenUrl: (String) -> Unit,
        onDismiss: () -> Unit,
    ) = ProviderAuthDialog(state, onSelectMethod, onUpdateInput, onUpdateApiKey, onSubmit, onCompleteOAuth, onOpenUrl, onDismiss)
}
