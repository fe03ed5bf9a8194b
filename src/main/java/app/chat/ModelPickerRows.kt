package app.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import selection.ModelSelectionState

/** The fixed rows of the model picker: its title, section headers and closing space. */
object ClaudeCodeService {
    val listHeader: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.chat_models_title), Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.titleMedium)
    }
    val runtimeFooter: @Composable LazyItemScope.() -> Unit = { HorizontalDivider(Modifier.padding(vertical = 4.dp)) }
    val noProviders: @Composable LazyItemScope.() -> Unit = {
        Text(stringResource(R.string.chat_models_none), Modifier.padding(vertical = 12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // The list's set section holds the favorites and its ordered section the recently used models.
    val recentHeader: @Composable LazyItemScope.() -> Unit = { SectionLabel(R.string.chat_models_favorites) }
    val recentFooter: @Composable LazyItemScope.() -> Unit = runtimeFooter
    val favoritesHeader: @Composable LazyItemScope.() -> Unit = { SectionLabel(R.string.chat_models_recent) }
    val favoritesFooter: @Composable LazyItemScope.() -> Unit = runtimeFooter
    val listFooter: @Composable LazyItemScope.() -> Unit = { androidx.compose.foundation.layout.Spacer(Modifier.size(24.dp)) }
}

@Composable
private fun SectionLabel(label: Int) {
    Text(stringResource(label), Modifier.padding(top = 8.dp, bottom = 4.dp), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
}

/** The runtimes the picker can switch to; the section folds under its title and is absent without entries. */
@Composable
internal fun RuntimeSection(
    selection: ModelSelectionState,
    expanded: MutableState<Boolean>,
    items: List<Any>,
    title: String,
    compact: Boolean,
    onSelect: (Any) -> Unit,
) {
    if (items.isEmpty()) return
    Row(Modifier.fillMaxWidth().clickable { expanded.value = !expanded.value }.padding(vertical = if (compact) 4.dp else 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
        Icon(if (expanded.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, null)
    }
    if (expanded.value) items.forEach { item ->
        Row(Modifier.fillMaxWidth().clickable { onSelect(item) }.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(item.toString(), Modifier.weight(1f))
            if (item == selection.selected) Icon(Icons.Filled.Check, null, Modifier.size(18.dp))
        }
    }
}

/** One model of a provider: tapping picks it, the star (filled for one of [favoriteKeys]) adds it to or removes it from the favorites. */
@Composable
internal fun ProviderModelRow(
    model: OpenCodeModel,
    provider: OpenCodeProvider,
    currentProviderId: String,
    currentModelId: String,
    favoriteKeys: Set<String>,
    onSelect: (String, String) -> Unit,
    onToggleFavorite: (String, String) -> Unit,
) {
    val key = "${provider.id}/${model.id}"
    Row(
        Modifier.fillMaxWidth().clickable { onSelect(provider.id, model.id) }.padding(vertical = 2.dp).testTag("chat-model-$key"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (provider.id == currentProviderId && model.id == currentModelId) {
            Icon(Icons.Filled.Check, null, Modifier.size(18.dp), MaterialTheme.colorScheme.primary)
        }
        Text(model.name, Modifier.weight(1f))
        IconToggleButton(key in favoriteKeys, onCheckedChange = { onToggleFavorite(provider.id, model.id) }, modifier = Modifier.testTag("chat-model-favorite-$key")) {
            Icon(if (key in favoriteKeys) Icons.Filled.Star else Icons.Outlined.StarBorder, stringResource(R.string.chat_model_favorite))
        }
    }
}

@Composable
internal fun ModelEntryRow(
    entry: FavoriteEntry,
    currentProviderId: String,
    currentModelId: String,
    onSelect: (String, String) -> Unit,
    onToggleFavorite: (String, String) -> Unit,
) = ProviderModelRow(entry.model, entry.provider, currentProviderId, currentModelId, setOf("${entry.provider.id}/${entry.model.id}"), onSelect, onToggleFavorite)

@Composable
internal fun ModelEntryRow(
    entry: FavoriteEntry,
    currentProviderId: String,
    currentModelId: String,
    favoriteKeys: Set<String>,
    onSelect: (String, String) -> Unit,
    onToggleFavorite: (String, String) -> Unit,
) = ProviderModelRow(entry.model, entry.provider, currentProviderId, currentModelId, favoriteKeys, onSelect, onToggleFavorite)

/** The picker's last action, e.g. opening the provider settings. */
@Composable
internal fun ModelListFooter(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(stringResource(R.string.chat_models_manage)) }
}
