/*
 * Renders one of sixteen small Compose UI fragments for the settings and chat screens: a provider
 * card, a section, a permission button label, a date picker, action and save buttons, a load-state
 * screen, refresh buttons, a playback label, a toggle button and a section header. The instance is
 * called with a composer in p2 and change flags in p3, and only kind 8 reads p1, as padding. Every
 * body first decides from the flags whether it may skip. If not, it casts captured to the type its
 * kind expects and emits nodes in a fixed order, closing each group or node it opens. The call
 * always returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.chat

import actions.ButtonState
import align.TextAlignment
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.a_2
import androidx.compose.foundation.layout.c_2
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import font.Weights
import helpers.ComposeHelpers
import icons.PlaybackIcons
import lambdas.ComposableLambdas
import layout.Arrangements
import layout.Columns
import layout.Insets
import layout.Rows
import layout.Spacers
import material.ColorLocals
import material.DatePickerComposables
import material.DatePickerModel
import material.IconButtonComposables
import material.IconComposables
import material.Palette
import material.ProgressComposables
import material.TextComposables
import material.TypeScale
import material.TypeScaleLocals
import node.UiNodeSetters
import options.ChoiceItem
import runtime.NodeApplier
import runtime.ObservableState
import runtime.SlotComposer
import runtime.SlotDefaults
import runtime.Updaters
import screens.ScreenComposables
import screens.ScreenContentLambda
import selection.SelectionComposables
import settings.ActionState
import settings.EmptyState
import settings.FormState
import settings.LoadState
import settings.LoadedState
import settings.LoadingState
import settings.RefreshButtonContent
import settings.RefreshingModel
import settings.ReloadButtonContent
import settings.ReloadingModel
import settings.SaveState
import settings.SectionComposables
import shared.Available
import shared.Glyphs
import speech.PlaybackState
import theme.Fonts
import theme.Spacing
import ui.Alignments
import ui.BaseModifier
import ui.Modifiers
import util.Helpers
import vectors.VectorIcons

// Composable content lambdas sharing one class; [kind] selects the body, [captured] is its captured value.
class SettingsContentLambda(@JvmField val kind: Int, @JvmField val captured: Any?) :
    (Any?, Any?, Any?) -> Any? {
    /**
     * Dispatches on kind, so one class can stand in for many lambda shapes. A captured value of
     * the wrong type for its kind fails with a ClassCastException at the cast inside that branch.
     * p3 must be a Number; a null there also fails at its cast.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Kinds 0 through 14 each have their own branch. Any other value, including a negative
        // one, falls to the section header at the end.
        when (kind) {
            0 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                // Only the bits 0x11 of the flags are checked. For flags of 16 the masked value is
                // 16, so the body is skipped if the composer also reports skipping. For 17 or 0
                // the masked value is not 16, and the body always runs. Every kind except 8 uses
                // this same check.
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = BaseModifier.INSTANCE
                    // Serves as the column's second spacing argument here and again as the height
                    // of the spacer below the header row, so both gaps stay equal.
                    val spacing = 6f
                    val columnModifier = a_2.k(modifier, 10f, spacing)
                    val columnPolicy = Columns.columnMeasurePolicy(Arrangements.top, Alignments.start, composer, 0)
                    // The key hash, locals and materialized modifier are read before the node is
                    // started, so they describe the node's position in the tree, not its contents.
                    val columnKeyHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalMap()
                    val columnMaterialized = Modifiers.materialize(composer, columnModifier)
                    val factory = UiNodeSetters.factory
                    // Computed once and reused for both the column and the row node, because the
                    // composer and its applier do not change within this call.
                    val hasNodeApplier = composer.applier is NodeApplier
                    // Emits the column node.
                    if (!hasNodeApplier) {
                        // The throw after this call makes sure nothing is emitted when the applier
                        // has the wrong type, even if invalidApplier returns.
                        Updaters.invalidApplier()
                        throw NullPointerException()
                    }
                    // Opens the column node. A fresh node is created only on the inserting pass.
                    // Otherwise the existing node is reused and only its properties are updated.
                    // The node stays open until the final end(true) of this branch.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = UiNodeSetters.setMeasurePolicy
                    Updaters.set(setMeasurePolicy, composer, columnPolicy)
                    val setLocals = UiNodeSetters.setLocals
                    Updaters.set(setLocals, composer, columnLocals)
                    val setKeyHash = UiNodeSetters.setKeyHash
                    // Writes the key hash only on insert or when it differs from the remembered
                    // one. This avoids an extra update on every recomposition.
                    if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                        ComposeHelpers.updateKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    val setModifier = UiNodeSetters.setModifier
                    Updaters.set(setModifier, composer, columnMaterialized)
                    // Emits the header row node inside the column.
                    val rowAlignment = Alignments.centerVertically
                    // Opens a second node nested inside the column. Its children are the leading
                    // icon, a spacer, the weighted label and the trailing icon, emitted left to
                    // right in that order.
                    val rowPolicy = Rows.rowMeasurePolicy(Arrangements.start, rowAlignment, composer, 48)
                    val rowKeyHash = composer.compoundKeyHash
                    val rowLocals = composer.currentCompositionLocalMap()
                    val rowMaterialized = Modifiers.materialize(composer, modifier)
                    if (!hasNodeApplier) {
                        Updaters.invalidApplier()
                        throw NullPointerException()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updaters.set(setMeasurePolicy, composer, rowPolicy)
                    Updaters.set(setLocals, composer, rowLocals)
                    if (composer.inserting || composer.rememberedValue() != rowKeyHash) {
                        ComposeHelpers.updateKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    Updaters.set(setModifier, composer, rowMaterialized)
                    val headerIcon = ScreenComposables.headerIcon()
                    val title = StringResources.get(2131755211, composer)
                    val localColors = ColorLocals.localColors
                    // The palette is read from the composition local each time it is needed. A
                    // theme change therefore recolors the icon on the next recomposition.
                    val primary = (composer.consume(localColors) as Palette).primary
                    IconComposables.icon(headerIcon, title, c_2.n(modifier, 15f), primary, composer, 384, 0)
                    Spacers.spacer(composer, a_2.l(modifier, 3f, 0.0f, 2))
                    val label = StringResources.get(2131755523, composer)
                    val weight = Weights.normal
                    val localTypeScale = TypeScaleLocals.localTypeScale
                    val labelStyle = (composer.consume(localTypeScale) as TypeScale).bodySmall
                    if (!(1.0f > 0.0)) {
                        throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
                    }
                    // Uses the Compose LayoutWeightElement with fill set to true. The label
                    // therefore takes the row's leftover width, and the trailing icon that follows
                    // is pushed to the row's end.
                    TextComposables.text(
                        label, LayoutWeightElement(Helpers.atMost(1.0f, Float.MAX_VALUE), true), 0L, 0L, null,
                        weight, null, 0L, null, null, 0L, 0, false, 0, 0, null, labelStyle, composer, 196608, 0, 65500
                    )
                    val trailingIcon = Helpers.trailingIcon()
                    val description = StringResources.get(2131755040, composer)
                    // The trailing icon uses the palette's muted content color, while the leading
                    // icon uses primary. This marks the leading icon as the emphasized one.
                    val muted = (composer.consume(localColors) as Palette).mutedContent
                    IconComposables.icon(trailingIcon, description, c_2.n(modifier, 16f), muted, composer, 384, 0)
                    // Closes only the header row node. The column opened earlier is still open, so
                    // the spacer and the entry list below become further column children.
                    composer.end(true)
                    Spacers.spacer(composer, c_2.f(modifier, spacing))
                    // The card must be a CardInfo. Its entries decide which of the two replace
                    // groups is emitted.
                    val card = captured as CardInfo
                    // An empty list shows one muted placeholder text instead of entries. Each
                    // branch has its own group key, so switching between empty and non-empty
                    // replaces that part of the tree instead of mismatching slots.
                    if (card.entries.isEmpty()) {
                        composer.startReplaceGroup(-1967135554)
                        val emptyText = StringResources.get(2131755522, composer)
                        val emptyStyle = (composer.consume(localTypeScale) as TypeScale).bodySmall
                        TextComposables.text(
                            emptyText, null, (composer.consume(localColors) as Palette).mutedContent, 0L, null, null,
                            null, 0L, null, null, 0L, 0, false, 0, 0, null, emptyStyle, composer, 0, 0, 65530
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1966869295)
                        // Emits one monospace text per entry in list order. Two entries produce
                        // two text nodes, and duplicate strings are each shown.
                        for (entry in card.entries) {
                            TextComposables.text(
                                entry, null, 0L, 0L, null, null, Fonts.monospace, 0L, null, null, 0L, 0, false, 0, 0,
                                null, (composer.consume(TypeScaleLocals.localTypeScale) as TypeScale).bodySmall,
                                composer, 1572864, 0, 65470
                            )
                        }
                        composer.end(false)
                    }
                    // Closes the column node opened at the top of this branch, balancing its
                    // startReusableNode.
                    composer.end(true)
                }
            }
            1 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // Passes the blocks of a ChatScreenState to the section composable with no
                    // extra flags.
                    ScreenComposables.section((captured as ChatScreenState).blocks, composer, 0)
                }
            }
            2 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    val permission = captured as PermissionState
                    // While pending, a small circular progress indicator replaces the label. The
                    // two states sit in separate replace groups, so the spinner and the text never
                    // share slot positions.
                    if (permission.pending) {
                        composer.startReplaceGroup(-425668555)
                        ProgressComposables.circularProgress(
                            c_2.f(BaseModifier.INSTANCE, 18f),
                            0L,
                            2f,
                            0L,
                            0,
                            composer,
                            390,
                            26,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-425536712)
                        val label = StringResources.get(2131755424, composer)
                        TextComposables.text(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                        composer.end(false)
                    }
                }
            }
            3 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    val state = captured as ChoiceItem
                    // Shows only the choice's label, with a fixed text alignment argument. No
                    // other field of the ChoiceItem is read.
                    TextComposables.text(state.label, null, 0L, 0L, null, null, null, 0L, null, TextAlignment(3), 0L, 0, false, 0, 0, null, null, composer, 0, 0, 130558)
                }
            }
            4 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // Hands the captured DatePickerModel straight to the date picker. All optional
                    // arguments are left null or false.
                    DatePickerComposables.datePicker(captured as DatePickerModel, null, null, null, null, false, null, composer, 0)
                }
            }
            5 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    val model = captured as ActionState
                    val modifier = BaseModifier.INSTANCE
                    // A busy action shows a spinner in place of its glyph. In both cases the
                    // spacer and the label that follow are still emitted, so the label keeps its
                    // position.
                    if (model.isBusy()) {
                        composer.startReplaceGroup(-236219248)
                        ProgressComposables.circularProgress(
                            c_2.n(modifier, 18f),
                            0L,
                            2f,
                            0L,
                            0,
                            composer,
                            390,
                            26,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-236096922)
                        IconComposables.icon(
                            Glyphs.actionGlyph(),
                            null,
                            null,
                            0L,
                            composer,
                            48,
                            12
                        )
                        composer.end(false)
                    }
                    // The label text that follows is the same whatever the busy state is. Only the
                    // leading element changes.
                    Spacers.spacer(composer, a_2.l(modifier, Spacing.small, 0.0f, 2))
                    TextComposables.text(
                        StringResources.get(
                            2131756007,
                            composer
                        ),
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }
            6 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // The icon gets a string resource as its content description, unlike the icons
                    // in kinds 5 and 13, which pass null.
                    IconComposables.icon(
                        VectorIcons.buttonIcon(),
                        StringResources.get(
                            2131755275,
                            composer
                        ),
                        null,
                        0L,
                        composer,
                        0,
                        12
                    )
                    Spacers.spacer(composer, a_2.l(BaseModifier.INSTANCE, Spacing.small, 0.0f, 2))
                    // Formats a string resource with a single argument, the value of the Available
                    // detail. The text is therefore rebuilt from that value on each run of this
                    // body.
                    TextComposables.text(
                        StringResources.format(
                            2131756340,
                            arrayOf<Any?>(
                                (captured as Available).detail.value
                            ),
                            composer
                        ), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
                    )
                }
            }
            7 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    val model = captured as FormState
                    // The resource is chosen by hasExisting. The false case uses the same resource
                    // id as the idle label in kind 2.
                    TextComposables.text(
                        StringResources.get(
                            if (model.hasExisting) {
                                2131756032
                            } else {
                                2131755424
                            }, composer
                        ), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
                    )
                }
            }
            8 -> {
                // Padding comes from p1. Only this kind reads p1, and it feeds both the centered
                // boxes and the content lambda for the loaded state.
                val padding = p1 as Insets
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                // The padding's change state is folded into the flags only when bits 6 are still
                // zero. For flags of 16, an unchanged padding gives 16 or 2 = 18, and a changed
                // padding gives 16 or 4 = 20.
                val dirty = if (changed and 6 == 0) changed or (if (composer.changed(padding)) 4 else 2) else changed
                // Continuing that example, 18 and 0x13 gives 18, so the body may skip. 20 and 0x13
                // gives 16, so a changed padding always forces the body to run.
                if (dirty and 0x13 == 18 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // The load state is read from the observable holder on each run. Its value
                    // picks one of three shapes: loading, empty or loaded.
                    val value = (captured as ObservableState).getValue() as LoadState
                    val centered = Alignments.centerHorizontally
                    // LoadingState and EmptyState are compared by equality with their single
                    // instances, so these checks come before the LoadedState type test.
                    if (value == LoadingState.INSTANCE) {
                        composer.startReplaceGroup(698196040)
                        val boxModifier = a_2.i(c_2.c, padding)
                        // Centers the content both vertically, through the arrangement, and
                        // horizontally, through the alignment passed in.
                        val policy = Columns.columnMeasurePolicy(Arrangements.center, centered, composer, 54)
                        val keyHash = composer.compoundKeyHash
                        val locals = composer.currentCompositionLocalMap()
                        val materialized = Modifiers.materialize(composer, boxModifier)
                        val factory = UiNodeSetters.factory
                        if (composer.applier !is NodeApplier) {
                            Updaters.invalidApplier()
                            throw NullPointerException()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        Updaters.set(UiNodeSetters.setMeasurePolicy, composer, policy)
                        Updaters.set(UiNodeSetters.setLocals, composer, locals)
                        val setKeyHash = UiNodeSetters.setKeyHash
                        if (composer.inserting || composer.rememberedValue() != keyHash) {
                            ComposeHelpers.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                        }
                        Updaters.set(UiNodeSetters.setModifier, composer, materialized)
                        // Draws an indeterminate spinner with all defaults as the only child of
                        // the centered column.
                        ProgressComposables.circularProgress(null, 0L, 0f, 0L, 0, composer, 0, 31)
                        // The first end closes the column node. The second closes the loading
                        // replace group, and the order must mirror the opening order.
                        composer.end(true)
                        composer.end(false)
                    } else if (value == EmptyState.INSTANCE) {
                        composer.startReplaceGroup(698546588)
                        // Builds on the same padded modifier as the loading case, with
                        // Spacing.large as an extra argument.
                        val boxModifier = a_2.j(a_2.i(c_2.c, padding), Spacing.large)
                        val policy = Columns.columnMeasurePolicy(Arrangements.center, centered, composer, 54)
                        val keyHash = composer.compoundKeyHash
                        val locals = composer.currentCompositionLocalMap()
                        val materialized = Modifiers.materialize(composer, boxModifier)
                        val factory = UiNodeSetters.factory
                        if (composer.applier !is NodeApplier) {
                            Updaters.invalidApplier()
                            throw NullPointerException()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        Updaters.set(UiNodeSetters.setMeasurePolicy, composer, policy)
                        Updaters.set(UiNodeSetters.setLocals, composer, locals)
                        val setKeyHash = UiNodeSetters.setKeyHash
                        if (composer.inserting || composer.rememberedValue() != keyHash) {
                            ComposeHelpers.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                        }
                        Updaters.set(UiNodeSetters.setModifier, composer, materialized)
                        // Shows one text from a string resource as the empty-state message,
                        // centered by the column's policy.
                        TextComposables.text(StringResources.get(2131755644, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                        composer.end(true)
                        composer.end(false)
                    } else {
                        // Any LoadState other than the three handled shapes throws the exception
                        // returned by unmatchedBranch. Composition does not continue for such a
                        // value.
                        if (value !is LoadedState) {
                            throw ComposeHelpers.unmatchedBranch(1269446778, composer, false)
                        }
                        composer.startReplaceGroup(1269472591)
                        // Wraps the loaded content in a selection container. The content is a
                        // remembered ScreenContentLambda of kind 3 that carries the padding and
                        // the loaded state.
                        SelectionComposables.container(null, ComposableLambdas.remember(-581864688, ScreenContentLambda(padding, 3, value), composer), composer,
                            48
                        )
                        composer.end(false)
                    }
                }
            }
            9 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    val model = captured as SaveState
                    // While saving, the button shows an 18-size spinner instead of its text. Each
                    // state has its own replace group.
                    if (model.saving) {
                        composer.startReplaceGroup(553844207)
                        ProgressComposables.circularProgress(
                            c_2.n(BaseModifier.INSTANCE, 18f),
                            0L,
                            2f,
                            0L,
                            0,
                            composer,
                            390,
                            26,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(553966192)
                        TextComposables.text(StringResources.get(2131755739, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                        composer.end(false)
                    }
                }
            }
            10 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // The remember step is wrapped in its own replace group, which gives the
                    // cached action a fixed slot position in this branch.
                    composer.startReplaceGroup(-1398861657)
                    val model = captured as RefreshingModel
                    // Reads the cached action from the slot. It is rebuilt only when the model
                    // instance has changed or the slot still holds the empty sentinel, which is
                    // the case on first composition.
                    val modelChanged = composer.changedInstance(model)
                    var onRefresh = composer.rememberedValue()
                    if (modelChanged || onRefresh === SlotDefaults.empty) {
                        // Binds refresh to this model, so each press calls refresh on the model
                        // captured at the time the action was cached.
                        onRefresh = model::refresh
                        composer.updateRememberedValue(onRefresh)
                    }
                    composer.end(false)
                    @Suppress("UNCHECKED_CAST")
                    val action = onRefresh as () -> Unit
                    // The icon button has fixed content, so only the action varies with the model.
                    IconButtonComposables.iconButton(action, null, false, null, null, RefreshButtonContent.INSTANCE, composer, 196608, 30)
                }
            }
            11 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // Displays only the label of the ProviderAuthMethod. No other property affects
                    // the output.
                    TextComposables.text(
                        (captured as ProviderAuthMethod).label,
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }
            12 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // Follows the same caching pattern as kind 10 with a ReloadingModel and a
                    // reload icon. The action is kept until the model instance changes.
                    composer.startReplaceGroup(-9543170)
                    val model = captured as ReloadingModel
                    val modelChanged = composer.changedInstance(model)
                    var onRefresh = composer.rememberedValue()
                    if (modelChanged || onRefresh === SlotDefaults.empty) {
                        onRefresh = model::refresh
                        composer.updateRememberedValue(onRefresh)
                    }
                    composer.end(false)
                    @Suppress("UNCHECKED_CAST")
                    val action = onRefresh as () -> Unit
                    IconButtonComposables.iconButton(action, null, false, null, null, ReloadButtonContent.INSTANCE, composer, 196608, 30)
                }
            }
            13 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    val state = captured as PlaybackState
                    // Treats PREPARING and SPEAKING as active. Every other PlaybackState,
                    // including any added later, shows the idle icon and label.
                    val isActive = state == PlaybackState.PREPARING || state == PlaybackState.SPEAKING
                    val modifier = BaseModifier.INSTANCE
                    // Both the icon and the text below pick their variant from the same isActive
                    // flag, so they cannot disagree.
                    IconComposables.icon(
                        if (isActive) PlaybackIcons.active() else Glyphs.actionGlyph(), null, c_2.n(
                            modifier, 18f
                        ), 0L, composer, 432, 8
                    )
                    Spacers.spacer(composer, c_2.r(modifier, 6f))
                    TextComposables.text(
                        StringResources.get(
                            if (isActive) {
                                2131756321
                            } else {
                                2131756319
                            }, composer
                        ), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
                    )
                }
            }
            14 -> {
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    val model = captured as ButtonState
                    val modifier = BaseModifier.INSTANCE
                    // The same sized modifier is shared by the spinner and the status glyph. The
                    // leading element therefore keeps one size whichever state is shown.
                    val rowCircleBox = c_2.n(modifier, 20f)
                    // inProgress chooses between the spinner and the status glyph. toggled
                    // independently chooses between the two labels, which gives four possible
                    // combinations.
                    if (model.inProgress) {
                        composer.startReplaceGroup(1917827078)
                        ProgressComposables.circularProgress(
                            rowCircleBox,
                            0L,
                            2f,
                            0L,
                            0,
                            composer,
                            390,
                            26
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1917946242)
                        IconComposables.icon(
                            Glyphs.statusGlyph(),
                            StringResources.get(
                                2131755268,
                                composer
                            ),
                            rowCircleBox,
                            0L,
                            composer,
                            384,
                            8
                        )
                        composer.end(false)
                    }
                    Spacers.spacer(composer, c_2.r(modifier, 8f))
                    val label: String
                    // Each label lookup sits in its own replace group, so flipping toggled swaps
                    // that group instead of reusing the other label's slots.
                    if (model.toggled) {
                        composer.startReplaceGroup(1918280918)
                        label = StringResources.get(2131755940, composer)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1918380118)
                        label = StringResources.get(2131755948, composer)
                        composer.end(false)
                    }
                    // Renders the chosen label with medium weight after an 8-width spacer.
                    TextComposables.text(
                        label, null, 0L, 0L, null, Weights.medium, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196608, 0, 131038
                    )
                }
            }
            else -> {
                // Serves every kind not matched above. The captured value must be a List, and only
                // its size is passed to the header, so an empty list yields a count of zero.
                val composer = p2 as SlotComposer
                val changed = (p3 as Number).toInt()
                if (changed and 0x11 == 16 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    SectionComposables.sectionHeader(
                        StringResources.get(
                            2131755410,
                            composer
                        ),
                        (captured as List<*>).size, composer, 0
                    )
                }
            }
        }
        // The result is Unit for every kind and for skipped bodies alike, so callers get nothing
        // but the emitted UI.
        return Unit
    }

}
