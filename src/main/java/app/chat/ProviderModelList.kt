/*
 * Fills a lazy list for model picking. The list holds a header, a search field and a runtime
 * section, then recent, favorite and per-provider model groups, then an optional footer and a
 * closing item. Each model group drops hidden and deprecated models and keeps only those whose
 * name or id contains the search text, ignoring case. Models are identified by
 * "providerId/modelId" keys, which link recentKeys, hiddenKeys and pinnedModelKeys and also form
 * the lazy item keys. The class is itself a function of LazyListScope, so it can be passed
 * wherever list content is expected.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import selection.ModelSelectionState

/**
 * searchQuery.value is read while invoke runs, so filtering uses the search text as it stands when
 * the list content is built.
 */
internal class ProviderModelList(
    val providers: List<com.dalvaro.andcode.core.api.OpenCodeProvider>,
    val pinnedModelKeys: List<String>,
    val footer: (() -> Unit)?,
    val searchQuery: MutableState<String>,
    val modelSelectionState: ModelSelectionState,
    val expandedState: MutableState<Boolean>,
    val runtimeItems: List<Any>,
    val sectionTitle: String,
    val compact: Boolean,
    val runtimeContent: (Any) -> Unit,
    val recentKeys: Set<String>,
    val hiddenKeys: Set<String>,
    val currentProviderId: String,
    val currentModelId: String,
    val onModelSelect: Function2<String, String, Unit>,
    val onModelToggle: Function2<String, String, Unit>
) : (LazyListScope) -> Unit {

    /**
     * Emits items in a fixed order. A model can appear in several groups, so recent and favorite
     * rows get prefixed keys to keep every lazy key distinct.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item(content = ClaudeCodeService.listHeader)
        lazyListScope.item {
            ModelSearchField(this@ProviderModelList.searchQuery)
        }
        // The fixed key keeps the runtime section's identity when the items around it change.
        lazyListScope.item(key = "section_runtime") {
            RuntimeSection(
                this@ProviderModelList.modelSelectionState,
                this@ProviderModelList.expandedState,
                this@ProviderModelList.runtimeItems,
                this@ProviderModelList.sectionTitle,
                this@ProviderModelList.compact,
                this@ProviderModelList.runtimeContent
            )
        }
        lazyListScope.item(content = ClaudeCodeService.runtimeFooter)
        // With no providers, only a placeholder item appears, and the recent, favorite and
        // provider groups are skipped.
        if (this.providers.isEmpty()) {
            lazyListScope.item(content = ClaudeCodeService.noProviders)
        } else {
            // Recent group: across all providers, every model whose key is in recentKeys and that
            // is visible, not deprecated and matches the search, ordered by NameComparator(0).
            val recentEntries = this.providers.flatMap { provider ->
                provider.models.values
                    .filter { this.recentKeys.contains("${provider.id}/${it.id}") }
                    .filter { !this.hiddenKeys.contains("${provider.id}/${it.id}") }
                    .filter { it.status != "deprecated" }
                    .filter {
                        // A blank query, empty or whitespace only, matches every model.
                        this.searchQuery.value.isBlank() ||
                            it.name.contains(this.searchQuery.value, ignoreCase = true) ||
                            it.id.contains(this.searchQuery.value, ignoreCase = true)
                    }
                    .map { FavoriteEntry(provider = provider, model = it) }
            }.sortedWith(NameComparator(0))
            // Entries follow the order of pinnedModelKeys. A key whose provider or model can't be
            // found is skipped without error.
            val pinnedEntries = ArrayList<FavoriteEntry>()
            // Pinned keys have the form "providerId/modelId"
            for (pinnedKey in this.pinnedModelKeys) {
                // Example: "a/b/c" gives providerId "a" and modelId "b/c". A key with no '/' uses
                // the whole string as both ids.
                val providerId = pinnedKey.substringBefore('/', pinnedKey)
                val modelId = pinnedKey.substringAfter('/', pinnedKey)
                val provider = this.providers.firstOrNull { it.id == providerId }
                val model = provider?.models?.get(modelId)
                val entry = if (provider != null && model != null) {
                    FavoriteEntry(
                        provider = provider,
                        model = model
                    )
                } else null
                if (entry != null) pinnedEntries.add(entry)
            }
            // Favorites leave out models already shown as recent, apply the same hidden,
            // deprecated and search filters, and keep only the first three that remain.
            val favoriteEntries = pinnedEntries
                .filter { !this.recentKeys.contains("${it.provider.id}/${it.model.id}") }
                .filter { !this.hiddenKeys.contains("${it.provider.id}/${it.model.id}") }
                .filter { it.model.status != "deprecated" }
                .filter {
                    this.searchQuery.value.isBlank() ||
                        it.model.name.contains(this.searchQuery.value, ignoreCase = true) ||
                        it.model.id.contains(this.searchQuery.value, ignoreCase = true)
                }
                .take(3)
            // Each group, with its header and footer, is emitted only when it has entries.
            if (recentEntries.isNotEmpty()) {
                lazyListScope.item(content = ClaudeCodeService.recentHeader)
                lazyListScope.items(
                    recentEntries,
                    key = { "recent_${it.provider.id}/${it.model.id}" }
                ) { entry ->
                    ModelEntryRow(
                        entry,
                        this@ProviderModelList.currentProviderId,
                        this@ProviderModelList.currentModelId,
                        this@ProviderModelList.onModelSelect,
                        this@ProviderModelList.onModelToggle
                    )
                }
                lazyListScope.item(content = ClaudeCodeService.recentFooter)
            }
            if (favoriteEntries.isNotEmpty()) {
                lazyListScope.item(content = ClaudeCodeService.favoritesHeader)
                // Unlike recent rows, favorite rows also receive recentKeys.
                lazyListScope.items(
                    favoriteEntries,
                    key = { "favorite_${it.provider.id}/${it.model.id}" }
                ) { entry ->
                    ModelEntryRow(
                        entry,
                        this@ProviderModelList.currentProviderId,
                        this@ProviderModelList.currentModelId,
                        this@ProviderModelList.recentKeys,
                        this@ProviderModelList.onModelSelect,
                        this@ProviderModelList.onModelToggle
                    )
                }
                lazyListScope.item(content = ClaudeCodeService.favoritesFooter)
            }
            // Provider groups follow the input order of providers. A provider left with no models
            // after filtering gets no header and no rows.
            for (currentProvider in this.providers) {
                // Deprecated and hidden models are removed in two separate passes before the
                // search filter; the result is the same as one combined filter.
                val currentProviderModels = ArrayList<OpenCodeModel>()
                for (value in currentProvider.models.values) {
                    if (value.status != "deprecated") {
                        currentProviderModels.add(value)
                    }
                }
                val currentProviderModelsArrayList2 = ArrayList<OpenCodeModel>()
                for (value2 in currentProviderModels) {
                    if (!this.hiddenKeys.contains("${currentProvider.id}/${value2.id}")) {
                        currentProviderModelsArrayList2.add(value2)
                    }
                }
                val currentProviderModelsSorted = currentProviderModelsArrayList2
                    .filter {
                        this.searchQuery.value.isBlank() ||
                            it.name.contains(this.searchQuery.value, ignoreCase = true) ||
                            it.id.contains(this.searchQuery.value, ignoreCase = true)
                    }
                    .sortedWith(NameComparator(1))
                if (currentProviderModelsSorted.isNotEmpty()) {
                    // The header gets the filtered, sorted list rather than all of the provider's
                    // models.
                    lazyListScope.item {
                        ProviderHeader(
                            currentProvider,
                            currentProviderModelsSorted
                        )
                    }
                    // These keys carry no prefix, so they never collide with the recent_ or
                    // favorite_ keys of the same model.
                    lazyListScope.items(
                        currentProviderModelsSorted,
                        key = { "${currentProvider.id}/${it.id}" }
                    ) { model ->
                        ProviderModelRow(
                            model,
                            currentProvider,
                            this@ProviderModelList.currentProviderId,
                            this@ProviderModelList.currentModelId,
                            this@ProviderModelList.recentKeys,
                            this@ProviderModelList.onModelSelect,
                            this@ProviderModelList.onModelToggle
                        )
                    }
                }
            }
        }
        // Copying to a local lets the null check smart-cast, and the item lambda captures the
        // non-null callback.
        val callback = this.footer
        if (callback != null) {
            lazyListScope.item {
                ModelListFooter(callback)
            }
        }
        // The closing item is emitted in every case, including when there are no providers.
        lazyListScope.item(content = ClaudeCodeService.listFooter)
        return
    }
}
