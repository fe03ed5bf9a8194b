package app.support

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider

/** The model picker's rows: title, one row per model, a divider after each provider, a footer. */
@Composable
fun ModelPickerTitle() {
    Text(
        stringResource(R.string.model_picker_title),
        Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        style = MaterialTheme.typography.titleMedium,
    )
}

/** [selected] holds "providerId/modelId" keys; a selected model shows a check. */
@Composable
fun ModelRow(
    provider: OpenCodeProvider,
    model: OpenCodeModel,
    selected: Set<*>,
    onSelect: (OpenCodeProvider, OpenCodeModel) -> Unit,
) {
    ListItem(
        headlineContent = { Text(model.name) },
        supportingContent = if (model.name != model.id) {
            { Text(model.id, style = MaterialTheme.typography.bodySmall) }
        } else {
            null
        },
        trailingContent = if ("${provider.id}/${model.id}" in selected) {
            { Icon(Icons.Filled.Check, null) }
        } else {
            null
        },
        modifier = Modifier.clickable { onSelect(provider, model) },
    )
}

@Composable
fun ProviderDivider() {
    HorizontalDivider(Modifier.padding(vertical = 4.dp))
}

/** Room below the last row, so it can scroll clear of the sheet's edge. */
@Composable
fun ModelPickerFooter() {
    Spacer(Modifier.height(24.dp))
}

/** Orders models for the picker; [kind] 1 (the only one) sorts by name, ignoring case, then by id. */
class ModelComparator(private val kind: Int) : Comparator<OpenCodeModel> {
    override fun compare(a: OpenCodeModel, b: OpenCodeModel): Int =
        compareValuesBy(a, b, { it.name.lowercase() }, { it.id })
}
