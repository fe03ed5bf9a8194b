/*
 * Renders row index of items for one provider inside a lazy list. The four arguments are read as
 * the item scope, the row index, the composer and the change flags. The code first decides whether
 * the row can be skipped. Otherwise it works out the selected and enabled flags, remembers two
 * click actions and passes them to AppIcons.ModelRow. Each action sits in its own replace group
 * and is rebuilt only when its callback, the provider or the model changes. Every
 * startReplaceGroup is paired with an endReplaceGroup in the same branch.
 */
package app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import app.runtime.AppIcons
import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider

// Lazy list item content rendering one model row of a provider.
class ModelListItem(
    private val items: List<OpenCodeModel>,
    private val provider: OpenCodeProvider,
    private val providerId: String,
    private val selectedModelId: String,
    private val enabledIds: Set<String>,
    private val onSelect: (String, String) -> Unit,
    private val onSetDefault: (String, String) -> Unit,
) : Function4<Any?, Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        val scope = p1 as LazyItemScope
        val index = (p2 as Number).toInt()
        val composer = p3 as Composer
        val realChanged = (p4 as Number).toInt()
        var dirty = realChanged
        // The composer is asked about the scope only when the caller left these bits unset: 4
        // means changed, 2 unchanged. The index check below works the same way with 32 and 16.
        if ((realChanged and 0x6) == 0) {
            dirty = realChanged or if (composer.changed(scope)) 4 else 2
        }
        if ((realChanged and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Example: p4 = 0 with scope and index unchanged gives dirty 0x12, and 0x12 and 0x93 is
        // 0x12, not 0x92, so the row is composed. Skipping also needs bit 0x80 in p4.
        if ((dirty and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val model = items[index]
            composer.startReplaceGroup(548987567)
            // Both ids must match, so the same model id under another provider is not selected.
            val selected = provider.id == providerId && model.id == selectedModelId
            val key = "${provider.id}/${model.id}"
            // Keys take the form provider/model, so provider "p" and model "m" is looked up as
            // "p/m".
            val enabled = enabledIds.contains(key)
            composer.startReplaceGroup(-259376091)
            val selectCallback = onSelect
            val selectChanged = composer.changed(selectCallback) or composer.changedInstance(provider) or
                composer.changedInstance(model)
            var o: Any? = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet, as on first composition, so the action
            // is created then even if no key changed.
            if (selectChanged || o == Composer.Empty) {
                o = ProviderModelAction(selectCallback, provider, model, 0)
                composer.updateRememberedValue(o)
            }
            composer.endReplaceGroup()
            composer.startReplaceGroup(-259373112)
            val defaultCallback = onSetDefault
            val defaultChanged = composer.changed(defaultCallback) or composer.changedInstance(provider) or
                composer.changedInstance(model)
            var o2: Any? = composer.rememberedValue()
            if (defaultChanged || o2 == Composer.Empty) {
                o2 = ProviderModelAction(defaultCallback, provider, model, 1)
                composer.updateRememberedValue(o2)
            }
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            AppIcons.ModelRow(
                model,
                selected,
                enabled,
                o as () -> Unit,
                o2 as () -> Unit,
                composer,
                0,
            )
            composer.endReplaceGroup()
        }
    }
}
