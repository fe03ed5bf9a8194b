/*
 * Draws one of three screens chosen by mode. Mode 0 lays out a column holding a preview header, a
 * banner and a text input. Mode 1 builds a new mode-0 instance and hands it, with a full-size
 * modifier carrying the tag "chat-preview-card", to q5.a. Any other mode lists settings rows
 * separated by dividers. The first constructor fixes mode at 2 and fills the fields with plain
 * callbacks; the second stores a preview model, two toggle states and a text state in the same
 * loosely typed fields. invoke casts these fields back, so each mode works only with the fields
 * its own constructor filled.
 */
package app.chat

import O.q5
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Router
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import app.icons.aboutIcon
import app.input.gitIcon
import app.input.previewHeader
import app.input.previewInput
import app.input.toolsIcon
import app.preview.ChatPreviewModel
import app.preview.TextChange
import app.preview.chatIcon
import app.preview.previewBanner
import app.symbols.helpIcon
import app.ui.fieldModifier
import app.ui.settingsDivider
import app.ui.settingsRow
import app.ui.settingsSwitchRow

class SettingsScreen : (Composer, Int) -> Unit {
    /**
     * Selects the branch in invoke: 0 and 1 expect the second constructor, and any other value
     * expects the first.
     */
    val mode: Int

    val onOpenChat: () -> Unit

    val onOpenGit: () -> Unit

    /**
     * Holds the tools callback under the first constructor and the ChatPreviewModel under the
     * second; invoke casts it to whichever type the mode expects.
     */
    val onOpenTools: Any

    /**
     * Holds the about callback or the first toggle state, depending on the constructor.
     */
    val onOpenAbout: Any

    /**
     * Holds the help callback or the second toggle state, depending on the constructor.
     */
    val onOpenHelp: Any

    val showBanner: Boolean

    val inputState: (Boolean) -> Unit

    /**
     * Holds either the callback for the router row or the MutableState holding the input text.
     */
    val onSubmit: Any

    /**
     * Typed as Function<Unit> so it can hold both the no-argument back callback and the (String)
     * -> Unit text submit callback.
     */
    val onBack: Function<Unit>

    constructor(
        onOpenChat: () -> Unit,
        onOpenGit: () -> Unit,
        onOpenTools: () -> Unit,
        onOpenAbout: () -> Unit,
        onOpenHelp: () -> Unit,
        showBanner: Boolean,
        inputState: (Boolean) -> Unit,
        onSubmit: () -> Unit,
        onBack: () -> Unit
    ) {
        // This constructor always produces the settings list, because mode 2 falls to the else
        // branch of invoke.
        mode = 2
        this.onOpenChat = onOpenChat
        this.onOpenGit = onOpenGit
        this.onOpenTools = onOpenTools
        this.onOpenAbout = onOpenAbout
        this.onOpenHelp = onOpenHelp
        this.showBanner = showBanner
        this.inputState = inputState
        this.onSubmit = onSubmit
        this.onBack = onBack
    }

    constructor(
        previewModel: ChatPreviewModel,
        firstToggle: MutableState<Boolean>,
        secondToggle: MutableState<Boolean>,
        onOpenChat: () -> Unit,
        showBanner: Boolean,
        onOpenGit: () -> Unit,
        textState: MutableState<String>,
        inputState: (Boolean) -> Unit,
        onTextSubmit: (String) -> Unit,
        mode: Int
    ) {
        // Callers pass 0 for the preview column or 1 for the wrapped preview; the mode 1 branch
        // itself passes 0 when it builds the inner instance.
        this.mode = mode
        onOpenTools = previewModel
        onOpenAbout = firstToggle
        onOpenHelp = secondToggle
        this.onOpenChat = onOpenChat
        this.showBanner = showBanner
        this.onOpenGit = onOpenGit
        onSubmit = textState
        this.inputState = inputState
        onBack = onTextSubmit
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, matches: Int) {
        when (this.mode) {
            0 -> {
                // Skips when bit 0 of matches is clear, bit 1 is set and the composer allows
                // skipping; for example, matches 2 skips while 3 or 0 does not.
                if ((matches and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = Modifier.fillMaxSize().composed(factory = y.K(3, 6))

                    // Column layout node holding the preview
                    val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val compositeKeyHash = composer.compoundKeyHash
                    val localMap = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(modifier)
                    val factory = ComposeUiNode.Constructor
                    if (composer.applier !is Applier<*>) {
                        invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is pushed to the column node only when the node is new or the
                    // remembered hash differs.
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        composer.updateRememberedValue(compositeKeyHash)
                        composer.apply(compositeKeyHash, setCompositeKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)

                    composer.startReplaceGroup(-1825084168)
                    val firstToggle = onOpenAbout as MutableState<Boolean>
                    // Each toggle handler is keyed on its state object, so passing a different
                    // MutableState rebuilds its StateToggle; the two handlers are built with 0 and
                    // 1.
                    val firstChanged = composer.changed(firstToggle)
                    var onFirstToggle = composer.rememberedValue()
                    if (firstChanged || onFirstToggle == Composer.Empty) {
                        onFirstToggle = StateToggle(firstToggle, 0)
                        composer.updateRememberedValue(onFirstToggle)
                    }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(-1825082281)
                    val secondToggle = onOpenHelp as MutableState<Boolean>
                    val secondChanged = composer.changed(secondToggle)
                    var onSecondToggle = composer.rememberedValue()
                    if (secondChanged || onSecondToggle == Composer.Empty) {
                        onSecondToggle = StateToggle(secondToggle, 1)
                        composer.updateRememberedValue(onSecondToggle)
                    }
                    composer.endReplaceGroup()
                    val previewModel = onOpenTools as ChatPreviewModel
                    previewHeader(
                        previewModel,
                        true,
                        null,
                        onFirstToggle as () -> Unit,
                        onSecondToggle as () -> Unit,
                        onOpenChat,
                        composer,
                        432
                    )
                    val showBanner = this.showBanner
                    previewBanner(0, onOpenGit, composer, null, showBanner)
                    val textState = onSubmit as MutableState<String>
                    // Reading value during composition subscribes this branch to the text state,
                    // so each edit recomposes it with the new text.
                    val value = textState.value
                    val inputModifier = fieldModifier(y.w_2.c(Modifier).fillMaxWidth(1.0f))
                    composer.startReplaceGroup(-1825063019)
                    val textChanged = composer.changed(textState)
                    var onTextChange = composer.rememberedValue()
                    // The text-change handler is keyed on the state holder rather than its value,
                    // so typing does not rebuild it.
                    if (textChanged || onTextChange == Composer.Empty) {
                        onTextChange = TextChange(textState, 6)
                        composer.updateRememberedValue(onTextChange)
                    }
                    composer.endReplaceGroup()
                    // onBack is cast to (String) -> Unit here, matching the onTextSubmit that the
                    // second constructor stored.
                    previewInput(
                        previewModel,
                        value,
                        inputModifier,
                        showBanner,
                        onTextChange as (String) -> Unit,
                        inputState,
                        onBack as (String) -> Unit,
                        composer,
                        0
                    )
                    // Closes the column node; it must come after every child so that the header,
                    // banner and input attach to this column.
                    composer.endNode()
                }
            }
            1 -> {
                if ((matches and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The test tag names this container for UI tests, and the inner instance
                    // copies every field but forces mode 0.
                    val modifier = Modifier.fillMaxSize().testTag("chat-preview-card")
                    q5.a(
                        modifier, null, 0L, 0L, 0.0f, 0.0f, null,
                        Z.g_2.b(
                            1256590873,
                            SettingsScreen(
                                onOpenTools as ChatPreviewModel,
                                onOpenAbout as MutableState<Boolean>,
                                onOpenHelp as MutableState<Boolean>,
                                onOpenChat,
                                showBanner,
                                onOpenGit,
                                onSubmit as MutableState<String>,
                                inputState,
                                onBack as (String) -> Unit,
                                0
                            ),
                            composer
                        ),
                        composer, 12582918, 126
                    )
                }
            }
            else -> {
                // Reached with mode 2 from the first constructor, and it uses the same skip rule
                // as mode 0.
                if ((matches and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Rows appear top to bottom in this order, with a divider after every row
                    // except the last. Every label comes from a string resource except the fixed
                    // Git row title.
                    settingsRow(chatIcon(), localizedString(2131756151, composer), null, null, onOpenChat, composer, 0, 12)
                    settingsDivider(0, composer)
                    settingsRow(gitIcon(), "GitHub / Git Operations", null, null, onOpenGit, composer, 48, 12)
                    settingsDivider(0, composer)
                    // The casts of onOpenTools, onOpenAbout and onOpenHelp succeed only because
                    // the first constructor stored plain callbacks in them.
                    settingsRow(toolsIcon(), localizedString(2131756138, composer), null, null, onOpenTools as () -> Unit, composer, 0, 12)
                    settingsDivider(0, composer)
                    settingsRow(aboutIcon(), localizedString(2131756154, composer), null, null, onOpenAbout as () -> Unit, composer, 0, 12)
                    settingsDivider(0, composer)
                    settingsRow(helpIcon(), localizedString(2131755594, composer), null, null, onOpenHelp as () -> Unit, composer, 0, 12)
                    settingsDivider(0, composer)
                    val switchIcon = bannerIcon()
                    val switchTitle = localizedString(2131755579, composer)
                    val switchSummary = localizedString(2131755578, composer)
                    // The switch shows showBanner as its checked value and reports each flip to
                    // inputState. showBanner is a val, so a new value arrives only through a new
                    // instance.
                    settingsSwitchRow(switchIcon, switchTitle, showBanner, inputState, switchSummary, composer, 0, 0)
                    settingsDivider(0, composer)
                    // The router row runs onSubmit, which the first constructor filled with its
                    // no-argument onSubmit callback.
                    settingsRow(Icons.Filled.Router, localizedString(2131755934, composer), null, null, onSubmit as () -> Unit, composer, 0, 12)
                    settingsDivider(0, composer)
                    // The last row runs onBack and has no divider after it.
                    settingsRow(backIcon(), localizedString(2131756157, composer), null, null, onBack as () -> Unit, composer, 0, 12)
                }
            }
        }
    }
}
