package app.runtime

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.core.api.OpenCodeModel

/** Icons and rows the settings and the model picker share. */
object AppIcons {
    /** The icon at the end of the app version card. */
    @JvmStatic
    fun trailingIcon(): ImageVector = Icons.Outlined.Info

    /** One model of a provider: [selected] is the chat's model, [enabled] the star that keeps it in the picker. */
    @JvmStatic
    @Composable
    fun ModelRow(model: OpenCodeModel, selected: Boolean, enabled: Boolean, onClick: () -> Unit, onSetDefault: () -> Unit) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp).testTag("model-row-" + model.id),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(selected, onClick)
            Text(model.name, Modifier.weight(1f))
            IconButton(onClick = onSetDefault) { Icon(if (enabled) Icons.Filled.Star else Icons.Outlined.StarOutline, contentDescription = null) }
        }
    }
}
