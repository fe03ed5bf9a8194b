/*
 * Renders one row of a lazy list, and the branch depends on kind. Kind 0 casts the entry to a
 * PermissionRequest and passes it, with onPick cast to a three-argument function, to
 * renderPermission. Any other kind casts the entry to a ConnectionProfile and draws a clickable
 * listRow whose click runs a ProfileSelect bound to that profile and the shared selected-profile
 * state. Both branches look up entries by the row index and first use the change bits to decide
 * whether the row can be skipped.
 */
package app.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.connection.ProfileSelect
import app.preview.ProfileRowContent
import app.ui.listRow
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.data.connection.ConnectionProfile

class ListItemContent2(
    val entries: List<*>,
    val onPick: Any,
    val kind: Int
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazyItemScope: LazyItemScope, index: Int, composer: Composer, matches: Int) {
        // The casts of entries and onPick below rely on kind matching the data the list was built
        // with; a mismatch fails at the cast.
        when (kind) {
            0 -> {
                var dirty = matches
                if ((matches and 6) == 0) {
                    dirty = (if (composer.changed(lazyItemScope)) 4 else 2) or matches
                }
                if ((matches and 0x30) == 0) {
                    dirty = dirty or (if (composer.changed(index)) 32 else 16)
                }
                // Mask 0x93 keeps bits 0, 1, 4 and 7, and 146 needs bits 1, 4 and 7 set with bit 0
                // clear. Example: an unchanged scope adds 2 and an unchanged index adds 16; with
                // 128 from the caller the total is 146, so a skipping composer reuses the last
                // output.
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val request = entries[index] as PermissionRequest
                    composer.startReplaceGroup(1599633571)
                    renderPermission(request, onPick as Function3<Any?, Any?, Any?, Unit>, composer, 0)
                    composer.endReplaceGroup()
                }
            }
            else -> {
                var dirty = matches
                if ((matches and 6) == 0) {
                    dirty = (if (composer.changed(lazyItemScope)) 4 else 2) or matches
                }
                if ((matches and 0x30) == 0) {
                    dirty = dirty or (if (composer.changed(index)) 32 else 16)
                }
                if ((dirty and 0x93) == 146 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val profile = entries[index] as ConnectionProfile
                    composer.startReplaceGroup(-510368215)
                    composer.startReplaceGroup(953368489)
                    val profileChanged = composer.changed(profile)
                    // The click handler is cached in the composition and rebuilt only when the
                    // profile compares as changed or nothing is stored yet.
                    var onClick = composer.rememberedValue()
                    val selectedProfile = onPick as MutableState<ConnectionProfile?>
                    if (profileChanged || onClick == Composer.Empty) {
                        onClick = ProfileSelect(profile, selectedProfile, 1)
                        composer.updateRememberedValue(onClick)
                    }
                    composer.endReplaceGroup()
                    listRow(
                        Modifier.clickable(onClick = onClick as () -> Unit),
                        Z.g_2.b(1864346453, ProfileRowContent(profile, 14, selectedProfile), composer),
                        composer,
                        48,
                        0
                    )
                    composer.endReplaceGroup()
                }
            }
        }
    }
}
