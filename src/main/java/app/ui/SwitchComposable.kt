/*
 * Holds a set of small composable bodies in one Callback2 class, picked by the integer index given
 * at construction. Every call treats the first argument as the composer and the second as a change
 * mask, and skips its group when the low two mask bits equal 2 and the composer allows skipping.
 * Indexes 0 to 17 emit one text or icon from a string resource, except 6, which emits a short
 * column of icon, spacer and two texts, and 7, which emits nothing. Any other index builds an
 * outer layout node holding one inner weighted node. The companion exposes one shared instance for
 * each index from 0 to 17.
 */
package app.ui

import androidx.compose.foundation.layout.LayoutWeightElement
import app.chat.StringRes
import app.runtime.ChatUtils
import font.TextWeight
import functions.Callback2
import icons.ItemListContent
import layout.Arrangements
import layout.ColumnMeasurePolicy
import layout.RowColumnHelper
import layout.SpacerComposable
import material.AppColors
import material.AppIcon
import material.AppText
import material.AppTypography
import material.ColorKey
import material.TypographyLocal
import math.MathUtils
import node.LayoutNodeCompanion
import result.UnitValue
import runtime.ApplierMarker
import runtime.ComposerUtils
import runtime.UiComposer
import ui.Alignments
import ui.ComposeLayout
import ui.ModifierCompanion
import updates.KeyHashUpdater

/**
 * The only state is the index, which is read on every invoke to choose a branch. Nothing is cached
 * between calls, so one instance can be reused wherever that branch is needed.
 */
class SwitchComposable(val index: Int) : Callback2 {

    /**
     * There are eighteen prebuilt instances, covering 0 to 17. The fallback branch is reached only
     * by an instance built with some other index.
     */
    companion object {
        @JvmField val Slot0 = SwitchComposable(0)
        @JvmField val Slot1 = SwitchComposable(1)
        @JvmField val Slot2 = SwitchComposable(2)
        @JvmField val Slot3 = SwitchComposable(3)
        @JvmField val Slot4 = SwitchComposable(4)
        @JvmField val Slot5 = SwitchComposable(5)
        @JvmField val Slot6 = SwitchComposable(6)
        @JvmField val Slot7 = SwitchComposable(7)
        @JvmField val Slot8 = SwitchComposable(8)
        @JvmField val Slot9 = SwitchComposable(9)
        @JvmField val Slot10 = SwitchComposable(10)
        @JvmField val Slot11 = SwitchComposable(11)
        @JvmField val Slot12 = SwitchComposable(12)
        @JvmField val Slot13 = SwitchComposable(13)
        @JvmField val Slot14 = SwitchComposable(14)
        @JvmField val Slot15 = SwitchComposable(15)
        @JvmField val Slot16 = SwitchComposable(16)
        @JvmField val Slot17 = SwitchComposable(17)
    }

    /**
     * Every branch returns UnitValue.INSTANCE, either after drawing or after skipping. p1 must be
     * a Number, and p0 must be a UiComposer. Otherwise the casts throw ClassCastException before
     * anything is emitted.
     */
    override fun invoke(p0: Any?, p1: Any?): Any {
        return when (index) {
            0 -> {
                val composer = p0 as UiComposer
                // The mask is reduced to its two lowest bits. With a mask of 2 and a skipping
                // composer, the group is skipped. With a mask of 3 or 0, the text is drawn even
                // when the composer reports skipping.
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // The label is looked up through the composer on each composition, not stored.
                    // All styling arguments are passed as null or zero.
                    AppText.draw(StringRes.text(R.string.importing_def_patches, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                UnitValue.INSTANCE
            }

            1 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.draw(StringRes.text(R.string.importing_core_patches, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                UnitValue.INSTANCE
            }

            2 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.draw(StringRes.text(R.string.importing_e_patches, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                UnitValue.INSTANCE
            }

            3 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // Unlike the text branches, this draws an icon. The cancel string becomes the
                    // icon's description, and no tint is given (0L).
                    AppIcon.draw(ItemListContent.cancelIcon(), StringRes.text(R.string.cancel, composer), null, 0L, composer, 0, 12)
                }
                UnitValue.INSTANCE
            }

            4 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.draw(StringRes.text(R.string.select_folder_title, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                UnitValue.INSTANCE
            }

            5 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // The icon here is the same closeIcon with the close string used again in
                    // branch 17.
                    AppIcon.draw(ChatUtils.closeIcon(), StringRes.text(R.string.close, composer), null, 0L, composer, 0, 12)
                }
                UnitValue.INSTANCE
            }

            6 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // The colour scheme is read from the ColorKey composition local. It is
                    // consumed once for the icon's accent tint and again for the body text's
                    // secondary colour.
                    val colorKey = ColorKey.local
                    // Emission order matters because the column lays these out top to bottom:
                    // icon, a spacer of 10, the title in TextWeight.Mid, then the body text.
                    AppIcon.draw(StringRes.patchesIcon(), StringRes.text(R.string.patches_label, composer), null, (composer.consume(colorKey) as AppColors).accent, composer, 0, 4)
                    SpacerComposable.draw(composer, androidx.compose.foundation.layout.c_2.f(ModifierCompanion.base, 10))
                    AppText.draw(StringRes.text(R.string.permission_select_prompt_title, composer), null, 0L, 0L, null, TextWeight.Mid, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 196608, 0, 131038)
                    // The body text takes both colour and text style from composition locals. The
                    // colour is secondaryText from AppColors, and the style is bodyStyle from the
                    // TypographyLocal typography.
                    AppText.draw(StringRes.text(R.string.permission_select_prompt_body, composer), null, (composer.consume(colorKey) as AppColors).secondaryText, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, (composer.consume(TypographyLocal.local) as AppTypography).bodyStyle, composer, 0, 0, 65530)
                }
                UnitValue.INSTANCE
            }

            7 -> {
                val composer = p0 as UiComposer
                // This branch has no else part. After the optional skip it emits nothing and
                // returns Unit.
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                }
                UnitValue.INSTANCE
            }

            8 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.draw(StringRes.text(R.string.browse_to_a_folder, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                UnitValue.INSTANCE
            }

            9 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppIcon.draw(StringRes.storageIcon(), StringRes.text(R.string.external_storage_no_auto, composer), null, 0L, composer, 0, 12)
                }
                UnitValue.INSTANCE
            }

            10 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.draw(StringRes.text(R.string.to_shared_storage_ready, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                UnitValue.INSTANCE
            }

            11 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // Unlike the other icon branches, this one passes the secondaryText colour as
                    // the tint instead of 0L.
                    AppIcon.draw(ChatUtils.createIcon(), StringRes.text(R.string.chat_session_create, composer), null, (composer.consume(ColorKey.local) as AppColors).secondaryText, composer, 0, 4)
                }
                UnitValue.INSTANCE
            }

            12 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.draw(StringRes.text(R.string.to_shared_storage_active, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                UnitValue.INSTANCE
            }

            13 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppText.draw(StringRes.text(R.string.to_shared_storage_prompt, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                UnitValue.INSTANCE
            }

            14 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    // This draws the same to_shared_storage_prompt resource as branch 13, so both
                    // indexes show identical text.
                    AppText.draw(StringRes.text(R.string.to_shared_storage_prompt, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
                UnitValue.INSTANCE
            }

            15 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppIcon.draw(ChatUtils.refreshIcon(), StringRes.text(R.string.refresh, composer), null, 0L, composer, 0, 12)
                }
                UnitValue.INSTANCE
            }

            16 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppIcon.draw(ChatUtils.openIcon(), StringRes.text(R.string.open_acts, composer), null, 0L, composer, 0, 12)
                }
                UnitValue.INSTANCE
            }

            17 -> {
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                } else {
                    AppIcon.draw(ChatUtils.closeIcon(), StringRes.text(R.string.close, composer), null, 0L, composer, 0, 12)
                }
                UnitValue.INSTANCE
            }

            else -> {
                // This is the fallback for indexes outside 0 to 17. It is the only branch that
                // builds layout nodes directly and returns early on skip.
                val composer = p0 as UiComposer
                if ((p1 as Number).toInt() and 3 == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd()
                    return UnitValue.INSTANCE
                }
                // Outer layout node
                val modifier = androidx.compose.foundation.layout.c_2.d(ModifierCompanion.base, 1f)
                val top = Alignments.rowAlign
                // The outer measure policy uses a spacing of 10 between children together with the
                // row alignment.
                val result = ColumnMeasurePolicy.create(Arrangements.spaced(10), top, composer, 54)
                // Despite its name, this is the composer's compound key hash. It is compared later
                // against the remembered value to decide whether the node's key hash must be
                // written.
                val density = composer.compoundKeyHash
                val materialized = composer.currentLocals()
                val measured = ComposeLayout.materialize(composer, modifier)
                val set = LayoutNodeCompanion.factory
                // Node creation needs an applier of the expected kind. Otherwise invalidApplier is
                // called, and a NullPointerException is thrown so the node is never started.
                if (composer.applier !is ApplierMarker) {
                    ComposerUtils.invalidApplier()
                    throw NullPointerException()
                }
                // Within the started node, a new node is created from the factory on first
                // insertion. On recomposition the existing node is reused instead.
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(set)
                } else {
                    composer.useNode()
                }
                val oSet = LayoutNodeCompanion.setMeasurePolicy
                // The node's properties are written in a fixed order: measure policy, composition
                // locals, key hash and then modifier.
                ComposerUtils.setNodeValue(oSet, composer, result)
                val dSet = LayoutNodeCompanion.setLocals
                ComposerUtils.setNodeValue(dSet, composer, materialized)
                val gSet = LayoutNodeCompanion.setKeyHash
                // The key hash is written only when the node is newly inserted or when the
                // remembered value differs, which avoids rewriting it on every recomposition.
                if (composer.inserting || composer.rememberedValue() != density) {
                    KeyHashUpdater.update(density, composer, density, gSet)
                }
                val fSet = LayoutNodeCompanion.setModifier
                ComposerUtils.setNodeValue(fSet, composer, measured)
                // Inner node taking the remaining width with weight 1
                val weight = if (1f > 0f) 1f else throw IllegalArgumentException("invalid weight 1.0; must be greater than zero".toString())
                // Clamping 1f to Float.MAX_VALUE leaves it at 1f. The second argument, true, is
                // passed straight to LayoutWeightElement.
                val sfs = LayoutWeightElement(MathUtils.clampMax(weight, Float.MAX_VALUE), true)
                // The inner node gets its own policy, built from the base arrangement and the
                // column alignment, and its own key hash and locals.
                val mes = RowColumnHelper.create(Arrangements.base, Alignments.columnAlign, composer, 0)
                val densityv2 = composer.compoundKeyHash
                val materializedv2 = composer.currentLocals()
                val materializedv3 = ComposeLayout.materialize(composer, sfs)
                if (composer.applier !is ApplierMarker) {
                    ComposerUtils.invalidApplier()
                    throw NullPointerException()
                }
                // This node is started before the outer one is ended, so it becomes the outer
                // node's child. It reuses the same factory and setters as the outer node.
                composer.startNode()
                if (composer.inserting) {
                    composer.createNode(set)
                } else {
                    composer.useNode()
                }
                ComposerUtils.setNodeValue(oSet, composer, mes)
                ComposerUtils.setNodeValue(dSet, composer, materializedv2)
                // The same rule as the outer node applies: the key hash is rewritten only on
                // insertion or when the remembered value changes.
                if (composer.inserting || composer.rememberedValue() != densityv2) {
                    KeyHashUpdater.update(densityv2, composer, densityv2, gSet)
                }
                ComposerUtils.setNodeValue(fSet, composer, materializedv3)
                // The first endNode closes the inner node, which has no children, and the second
                // closes the outer one. Removing either call would leave the node stack
                // unbalanced.
                composer.endNode()
                composer.endNode()
                UnitValue.INSTANCE
            }
        }
    }
}
