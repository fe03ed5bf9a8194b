/*
 * Builds the body of a column: a full-width lazy list with 20 dp of horizontal padding and 4 dp
 * between items. Its content lambda is a ProviderModelList built from every constructor input plus
 * the current column scope. That lambda is remembered and recreated only when the scope or an
 * input differs from the last composition. Otherwise LazyColumn receives the same content
 * instance. sheetState is passed as the list state, so the scroll position belongs to the caller
 * and is kept even when the content lambda is rebuilt.
 */
package app.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the model selection bottom sheet: a padded lazy list of providers and models.
class ModelSheetContent(
    private val sheetState: LazyListState,
    private val selectionState: MutableState<Any?>,
    private val models: List<Any>,
    private val providerId: String,
    private val visible: Boolean,
    private val onDismiss: (String) -> Unit,
    private val providers: List<Any>,
    private val enabledIds: Set<String>,
    private val favoriteIds: Set<String>,
    private val recentIds: List<Any>,
    private val query: String,
    private val title: String,
    private val onSelect: (String, String) -> Unit,
    private val onClick: (String, String) -> Unit,
    private val onClose: () -> Unit,
    private val searchState: MutableState<Any?>,
) : Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val scope = p1 as ColumnScope
        val composer = p2 as Composer
        var dirty = (p3 as Number).toInt()
        // The composer is asked about the scope only when the caller left these bits unset: 4
        // means changed, 2 unchanged.
        if ((dirty and 0x6) == 0) dirty = dirty or if (composer.changed(scope)) 4 else 2
        // Example: p3 = 0x10 with the scope unchanged gives dirty 0x12, which passes this test, so
        // the body is skipped if the composer allows it. p3 = 0 gives 0x2, which fails the test,
        // so the body is composed.
        if ((dirty and 0x13) == 0x12 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val modifier = Modifier.fillMaxWidth(1.0f).padding(horizontal = 20.dp)
            val arrangement = Arrangement.spacedBy(4.dp)
            composer.startReplaceGroup(1215103459)
            // The first term is true when the scope was reported changed, so a new ColumnScope
            // alone forces a rebuild. The collections are compared by identity with
            // changedInstance. Strings, booleans, states and callbacks are compared by equality
            // with changed.
            val keysChanged = ((dirty and 0xE) == 4) or composer.changed(selectionState) or
                composer.changedInstance(models) or composer.changed(providerId) or composer.changed(visible) or
                composer.changed(onDismiss) or composer.changedInstance(providers) or
                composer.changedInstance(enabledIds) or composer.changedInstance(favoriteIds) or
                composer.changedInstance(recentIds) or composer.changed(query) or composer.changed(title) or
                composer.changed(onSelect) or composer.changed(onClick) or composer.changed(onClose) or
                composer.changed(searchState)
            var o: Any? = composer.rememberedValue()
            if (keysChanged || o == Composer.Empty) {
                // ProviderModelList takes its arguments in its own order, not the constructor's,
                // so each argument must be matched by name and type when either signature changes.
                o = ProviderModelList(
                    providers,
                    recentIds,
                    onClose,
                    selectionState,
                    scope,
                    searchState,
                    models,
                    providerId,
                    visible,
                    onDismiss,
                    enabledIds,
                    favoriteIds,
                    query,
                    title,
                    onSelect,
                    onClick,
                )
                composer.updateRememberedValue(o)
            }
            @Suppress("UNCHECKED_CAST")
            val content = o as LazyListScope.() -> Unit
            // The remember group is closed before LazyColumn composes, so the list's own
            // composition stays outside that group.
            composer.endReplaceGroup()
            LazyColumn(
                modifier,
                sheetState,
                null,
                false,
                arrangement,
                null,
                null,
                false,
                content,
                composer,
                24582,
                236,
            )
        }
    }
}
