/*
 * Bundles several composable bodies into one three-argument function object, chooses the body by
 * index and renders each one from the shared text. Each call receives a layout scope, a Composer
 * and a change mask, casts them, and then either emits content or tells the composer to skip the
 * group. Indexes 0 and 1 render padded text for a card. Indexes 2, 3 and 5 fill button rows.
 * Indexes 4, 6, 7 and 8, and any other value, render list items.
 */
package app.voice

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.chat.LambdaValue
import app.chat.StringRes
import app.settings3.AppHelpers
import app.settings3.UiHelpers
import app.settings3.renderSectionTitle
import app.theme.Dimensions
import app.ui2.getHistory
import composition.ComposableLambdas
import layout.ButtonScope
import layout.CardScope
import layout.SpacerComposable
import material.AppIcon
import material.AppText
import runtime.Composer

/**
 * Every branch reads text. index is fixed at construction, so an instance always renders the same
 * branch.
 */
class SpeechUiContent(
    val text: String,
    val index: Int
) : (Any?, Any?, Any?) -> Any? {
    /**
     * p1 must be the scope type the chosen branch casts to (CardScope, ButtonScope or
     * LazyItemScope), p2 a Composer and p3 a Number, or the cast throws ClassCastException. Every
     * branch returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val modifier = Modifier
        when (index) {
            0 -> {
                val `$this$Card` = p1 as CardScope
                val `$composer` = p2 as Composer
                val `$changed` = (p3 as Number).toInt()
                // This reads as ($changed and 0x11) != 16, since the infix and binds tighter than
                // !=. Example: a $changed of 16 masks to 16, so the body is skipped when the
                // composer is skipping. A $changed of 17 masks to 17, so the body always runs.
                if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
                    AppText(
                        text, modifier.padding(14.dp), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, null, `$composer`, 48, 0, 131068
                    )
                } else {
                    // Skipping keeps the content this group emitted before instead of recomposing
                    // it.
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }

            1 -> {
                val `$this$Card` = p1 as CardScope
                val `$composer` = p2 as Composer
                val `$changed` = (p3 as Number).toInt()
                if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
                    AppText(
                        text, modifier.padding(14.dp), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, null, `$composer`, 48, 0, 131068
                    )
                } else {
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }

            2 -> {
                val `$this$OutlinedButton` = p1 as ButtonScope
                val `$composer` = p2 as Composer
                val `$changed` = (p3 as Number).toInt()
                if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
                    // The icon, an 8 dp gap and the label sit side by side in the button row.
                    AppIcon(StringRes.icon(), null, modifier.size(18.dp), 0L, `$composer`, 432, 8)
                    SpacerComposable(`$composer`, modifier.width(8.dp))
                    // The replace group brackets the conditional stringRes call, and it must stay
                    // paired with the end call below or the composer's group structure breaks.
                    `$composer`.startReplaceGroup(527491205)
                    // Blank or whitespace-only text falls back to the speech_presets_unknown
                    // string, so text of "  " shows that label instead of spaces.
                    val text = if (this.text.isBlank()) {
                        StringRes.stringRes(R.string.speech_presets_unknown, `$composer`)
                    } else {
                        this.text
                    }
                    `$composer`.end(false)
                    AppText(
                        text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null, null,
                        `$composer`, 0, 3120, 120830
                    )
                } else {
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }

            3 -> {
                val `$this$OutlinedButton` = p1 as ButtonScope
                val `$composer` = p2 as Composer
                val `$changed` = (p3 as Number).toInt()
                if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
                    // This is the same label call as index 2, but with no icon and no blank-text
                    // fallback, so blank text renders as it is.
                    AppText(
                        text, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null, null,
                        `$composer`, 0, 3120, 120830
                    )
                } else {
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }

            4 -> {
                val `$this$item` = p1 as LazyItemScope
                val `$composer` = p2 as Composer
                val `$changed` = (p3 as Number).toInt()
                if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
                    // The heading here is the fixtures title resource, not this.text; this.text
                    // reaches only the nested lambda.
                    renderSectionTitle(
                        StringRes.stringRes(R.string.app_debugger_fixtures_title, `$composer`),
                        ComposableLambdas.composableLambda(
                            1425008322,
                            LambdaValue(text, 7),
                            `$composer`
                        ),
                        `$composer`,
                        48
                    )
                } else {
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }

            5 -> {
                val `$this$OutlinedButton` = p1 as ButtonScope
                val `$composer` = p2 as Composer
                val `$changed` = (p3 as Number).toInt()
                if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
                    val composer = `$composer`
                    // The icon uses the remove string as its content description, and the label
                    // formats text into ui_info_text.
                    val icon = getHistory()
                    AppIcon(icon, StringRes.stringRes(R.string.remove, composer), null, 0L, composer, 0, 12)
                    SpacerComposable(composer, modifier.padding(horizontal = Dimensions.spacing))
                    val label = StringRes.stringResFormatted(R.string.ui_info_text, arrayOf<Any>(this.text), composer)
                    AppText(
                        label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 0, 0, 131070
                    )
                } else {
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }

            6 -> {
                val `$this$item` = p1 as LazyItemScope
                val `$composer` = p2 as Composer
                val `$changed` = (p3 as Number).toInt()
                if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
                    // Indexes 6, 7 and 8 are identical: each renders text directly as a section
                    // title.
                    UiHelpers.renderSectionTitle(text, `$composer`, 0)
                } else {
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }

            7 -> {
                val `$this$item` = p1 as LazyItemScope
                val `$composer` = p2 as Composer
                val `$changed` = (p3 as Number).toInt()
                if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
                    UiHelpers.renderSectionTitle(text, `$composer`, 0)
                } else {
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }

            8 -> {
                val `$this$item` = p1 as LazyItemScope
                val `$composer` = p2 as Composer
                val `$changed` = (p3 as Number).toInt()
                if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
                    UiHelpers.renderSectionTitle(text, `$composer`, 0)
                } else {
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                // Any index not matched above, negative values included, lands here and shows text
                // through a nested lambda inside a content box whose first argument is null.
                val `$this$item` = p1 as LazyItemScope
                val `$composer` = p2 as Composer
                val `$changed` = (p3 as Number).toInt()
                if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
                    AppHelpers.showContentBox(
                        null,
                        ComposableLambdas.composableLambda(
                            1002901767,
                            LambdaValue(text, 27),
                            `$composer`
                        ),
                        `$composer`,
                        48,
                        1
                    )
                } else {
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
