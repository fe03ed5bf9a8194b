/*
 * Renders a settings section of five rows with a divider after each of the first four. The rows
 * are a mode row, an info card for detailed, an action row, an info card for interruptible, and a
 * confirm row that calls onConfirm directly. The mode row's text depends on whether mode equals
 * "detailed", and the action row's text depends on whether action equals "interrupt". Click
 * actions for those two rows are StringCallbackAction objects held through the composer, and a new
 * one is built only when its callback or value changes. invoke reads the constructor fields on
 * each call and never changes them.
 */
package app.settings3

import D3.e_2
import R.S0_2
import R.m_2
import R.q_2
import app.brush.BlackColor
import app.brush.SolidBrush
import app.chat.StringCallbackAction
import app.chat.StringRes
import app.core.Action0
import app.core.Callback1
import app.list.ItemListContent
import app.opencode.util.CodecHelpers
import app.runtime.AppIcons
import app.settings2.ModelKeys
import app.vector.VectorBuilder
import app.vector.VectorDefaults
import app.webview.WebViewHelper

class ConfirmActionContent(
    val mode: String,
    val onDetailedChange: Callback1,
    val detailed: Boolean,
    val onSecondChange: Callback1,
    val action: String,
    val onActionChange: Callback1,
    val interruptible: Boolean,
    val onInterruptChange: Callback1,
    val onConfirm: Action0
) : e_2 {

    override fun invoke(composerArg: Any?, changed: Any?): Any? {
        val composer = composerArg as q_2
        // Only the low two bits of changed are tested. For changed = 6, 6 and 3 is 2, so if
        // composer.E() also returns true, composer.T() runs and the method returns without
        // emitting any row.
        if (((changed as Number).toInt() and 3) == 2 && composer.E()) {
            composer.T()
            return Unit
        }
        val resolveModel = ModelKeys.A()
        val modeLabel = StringRes.c0(2131756298, composer)
        // The match is exact, so any other value, including an empty string or "Detailed", takes
        // the second string resource.
        val modeString = if (mode == "detailed") {
            CodecHelpers.readStringField(composer, 293466759, 2131756299, composer, false)
        } else {
            CodecHelpers.readStringField(composer, 293570919, 2131756300, composer, false)
        }
        composer.Z(1533494973)
        // Both g calls run because or does not short-circuit, so each input reaches the composer
        // on every call. A new action is built when either call returns true or when the held
        // value still equals m_2.a.
        val modeChanged = composer.g(onDetailedChange) or composer.g(mode)
        var detailedNext = composer.O()
        val empty = m_2.a
        if (modeChanged || detailedNext == empty) {
            detailedNext = StringCallbackAction(3, mode, onDetailedChange)
            composer.j0(detailedNext)
        }
        val extractModel = detailedNext as Action0
        composer.q(false)
        renderSettingRow(resolveModel, modeLabel, modeString, null, extractModel, composer, 0, 8)
        renderSettingDivider(0, composer)
        val configVerbose = ItemListContent.K()
        val detailedLabel = StringRes.c0(2131755158, composer)
        renderInfoCard(configVerbose, detailedLabel, detailed, onSecondChange, null, composer, 0, 16)
        renderSettingDivider(0, composer)
        val pushVersion = WebViewHelper.i0()
        val actionLabel = StringRes.c0(2131756131, composer)
        val actionString = if (action == "interrupt") {
            CodecHelpers.readStringField(composer, 294528354, 2131756129, composer, false)
        } else {
            CodecHelpers.readStringField(composer, 294637350, 2131756130, composer, false)
        }
        composer.Z(1533529390)
        val actionChanged = composer.g(onActionChange) or composer.g(action)
        var actionNext = composer.O()
        if (actionChanged || actionNext == empty) {
            // The action takes 4 where the mode row's action takes 3, and it captures the current
            // action string with onActionChange.
            actionNext = StringCallbackAction(4, action, onActionChange)
            composer.j0(actionNext)
        }
        val onActionClick = actionNext as Action0
        composer.q(false)
        renderSettingRow(pushVersion, actionLabel, actionString, null, onActionClick, composer, 0, 8)
        renderSettingDivider(0, composer)
        // The keyboard-return vector is built only while ItemListContent.a is null, and the result
        // is then stored there, so later calls skip the builder.
        val keyboardReturn = ItemListContent.a
            ?: run {
                val vectorBuilder = VectorBuilder(
                    "AutoMirrored.Filled.KeyboardReturn", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, true, 96
                )
                val vector = vectorBuilder.run {
                    val defaultTint = VectorDefaults.a
                    val solidBrush = SolidBrush(BlackColor.b)
                    val path = S0_2(1)
                    path.h(19.0f, 7.0f)
                    path.l(4.0f)
                    path.d(5.83f)
                    path.g(3.58f, -3.59f)
                    path.f(8.0f, 6.0f)
                    path.g(-6.0f, 6.0f)
                    path.g(6.0f, 6.0f)
                    path.g(1.41f, -1.41f)
                    path.f(5.83f, 13.0f)
                    path.d(21.0f)
                    path.k(7.0f)
                    path.a()
                    VectorBuilder.a(vectorBuilder, path.h, 0, solidBrush)
                    vectorBuilder
                }
                val builtVector = vector.b()
                ItemListContent.a = builtVector
                builtVector
            }
        val interruptLabel = StringRes.c0(2131755513, composer)
        // This card takes interruptible and onInterruptChange the same way the earlier card takes
        // detailed and onSecondChange, with 0 and 16 as the final arguments.
        renderInfoCard(keyboardReturn, interruptLabel, interruptible, onInterruptChange, null, composer, 0, 16)
        renderSettingDivider(0, composer)
        val auto = AppIcons.w()
        val confirmLabel = StringRes.c0(2131755094, composer)
        // The confirm row passes no value text and 12 instead of 8 as its last argument, and no
        // divider follows it.
        renderSettingRow(auto, confirmLabel, null, null, onConfirm, composer, 0, 12)
        return Unit
    }
}
