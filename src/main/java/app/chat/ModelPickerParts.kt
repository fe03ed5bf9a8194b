package app.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider

/** The model picker's search box; the picker filters models by name or id as [query] changes. */
@Composable
fun ModelSearchField(query: MutableState<String>) {
    OutlinedTextField(
        value = query.value,
        onValueChange = { query.value = it },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        singleLine = true,
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        placeholder = { Text(stringResource(R.string.chat_model_search)) },
    )
}

/** The header of one provider's section in the model picker: its name and model count. */
@Composable
fun LazyItemScope.ProviderHeader(provider: OpenCodeProvider, models: List<OpenCodeModel>) =
    ProviderHeaderItem(provider, models, 0)

/** A model carried over to another session: the model id and, when known, its provider. */
data class ModelSelection(val modelId: String, val providerId: String?)
