/*
 * Renders a settings section of five clickable rows, each made of an icon, a string-resource
 * label, a value text and a click action. The palette, translate and format-size icons are vectors
 * built once and kept in static fields, and the other two icons come from helper calls. The value
 * texts come from the constructor: title with its first character upper-cased, subtitle passed
 * through displayLanguageName, the two spacing integers with an sp suffix, and hint as given. Each
 * row's click action is a SettingClickAction that wraps one of the five X_2 fields with its own
 * index from 5 to 9 and is held through the composer.
 */
package app.settings3

import D3.e_2
import R.X_2
import R.S0_2
import R.m_2
import R.q_2
import app.chat.StringRes
import app.core.Action0
import app.list.ItemListContent
import app.runtime.AppIcons
import app.runtime.ChatUtils
import app.text.MessageFormatter
import app.brush.BlackColor
import app.brush.SolidBrush
import app.vector.VectorBuilder
import app.vector.VectorDefaults
import app.util.ActivityHelper
import java.util.Locale

class ServerDetailsContent(
    val title: String,
    val subtitle: String,
    val spacingStart: Int,
    val spacingEnd: Int,
    val hint: String,
    val onFirstAction: X_2,
    val onSecondAction: X_2,
    val onThirdAction: X_2,
    val onFourthAction: X_2,
    val onFifthAction: X_2
) : e_2 {

    override fun invoke(
        composerArg: Any?,
        changed: Any?
    ): Any? {
        val composer = composerArg as q_2
        // This is the same early exit as in ConfirmActionContent: when changed and 3 equals 2 and
        // composer.E() is true, composer.T() runs and nothing is drawn.
        if (((changed as Number).toInt() and 3) == 2 && composer.E()) {
            composer.T()
            return Unit
        }
        // StringRes.i holds the palette vector. When it is null, the whole path is built here,
        // stored and returned, so later calls skip the builder.
        val paletteIcon = StringRes.i
            ?: run {
                val paletteBuilder = VectorBuilder(
                    "Filled.Palette", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96
                ).run {
                    val defaultTint = VectorDefaults.a
                    val brush = SolidBrush(BlackColor.b)
                    val path = MessageFormatter.c(12.0f, 2.0f)
                    path.b(6.49f, 2.0f, 2.0f, 6.49f, 2.0f, 12.0f)
                    path.j(4.49f, 10.0f, 10.0f, 10.0f)
                    path.c(1.38f, 0.0f, 2.5f, -1.12f, 2.5f, -2.5f)
                    path.c(0.0f, -0.61f, -0.23f, -1.2f, -0.64f, -1.67f)
                    path.c(-0.08f, -0.1f, -0.13f, -0.21f, -0.13f, -0.33f)
                    path.c(0.0f, -0.28f, 0.22f, -0.5f, 0.5f, -0.5f)
                    path.d(16.0f)
                    path.c(3.31f, 0.0f, 6.0f, -2.69f, 6.0f, -6.0f)
                    path.b(22.0f, 6.04f, 17.51f, 2.0f, 12.0f, 2.0f)
                    path.a()
                    path.h(17.5f, 13.0f)
                    path.c(-0.83f, 0.0f, -1.5f, -0.67f, -1.5f, -1.5f)
                    path.c(0.0f, -0.83f, 0.67f, -1.5f, 1.5f, -1.5f)
                    path.j(1.5f, 0.67f, 1.5f, 1.5f)
                    path.b(19.0f, 12.33f, 18.33f, 13.0f, 17.5f, 13.0f)
                    path.a()
                    path.h(14.5f, 9.0f)
                    path.b(13.67f, 9.0f, 13.0f, 8.33f, 13.0f, 7.5f)
                    path.b(13.0f, 6.67f, 13.67f, 6.0f, 14.5f, 6.0f)
                    path.i(16.0f, 6.67f, 16.0f, 7.5f)
                    path.b(16.0f, 8.33f, 15.33f, 9.0f, 14.5f, 9.0f)
                    path.a()
                    path.h(5.0f, 11.5f)
                    path.b(5.0f, 10.67f, 5.67f, 10.0f, 6.5f, 10.0f)
                    path.i(8.0f, 10.67f, 8.0f, 11.5f)
                    path.b(8.0f, 12.33f, 7.33f, 13.0f, 6.5f, 13.0f)
                    path.i(5.0f, 12.33f, 5.0f, 11.5f)
                    path.a()
                    path.h(11.0f, 7.5f)
                    path.b(11.0f, 8.33f, 10.33f, 9.0f, 9.5f, 9.0f)
                    path.i(8.0f, 8.33f, 8.0f, 7.5f)
                    path.b(8.0f, 6.67f, 8.67f, 6.0f, 9.5f, 6.0f)
                    path.i(11.0f, 6.67f, 11.0f, 7.5f)
                    path.a()
                    VectorBuilder.a(this, path.h, 0, brush)
                    this
                }
                val built = paletteBuilder.b()
                StringRes.i = built
                built
            }
        val paletteLabel = StringRes.c0(2131756291, composer)
        val theTitle = title
        // Only the first character is upper-cased, using Locale.ROOT so the device locale has no
        // effect. For example, "abc" becomes "Abc". An empty title is returned unchanged rather
        // than failing on theTitle[0].
        val secondLabel = if (theTitle.length > 0) {
            val firstChar = theTitle[0].toString()
            val formattedChar = firstChar.uppercase(Locale.ROOT)
            val remainingStr = theTitle.substring(1)
            formattedChar + remainingStr
        } else {
            theTitle
        }
        composer.Z(1533434514)
        var currentVal = composer.O()
        val empty = m_2.a
        // Unlike the selector rows in ConfirmActionContent, no input comparison is made here. A
        // SettingClickAction is built only when composer.O() returns m_2.a, and the held one is
        // reused otherwise.
        if (currentVal == empty) {
            currentVal = SettingClickAction(onFirstAction, 5)
            composer.j0(currentVal)
        }
        val onFirstCallback = currentVal as Action0
        composer.q(false)
        // All five rows pass 24576 and 8 as their last two arguments, while ConfirmActionContent
        // passes 0 with 8 or 12.
        renderSettingRow(paletteIcon, paletteLabel, secondLabel, null, onFirstCallback, composer, 24576, 8)
        renderSettingDivider(0, composer)
        // The translate vector follows the same build-once pattern, cached in ItemListContent.k.
        // That is a separate field from the ItemListContent.a that holds the keyboard-return icon.
        val translateIcon = ItemListContent.k
            ?: run {
                val translateBuilder = VectorBuilder(
                    "Filled.Translate", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96
                ).run {
                    val defaultTint = VectorDefaults.a
                    val brush = SolidBrush(BlackColor.b)
                    val path = S0_2(1)
                    path.h(12.87f, 15.07f)
                    path.g(-2.54f, -2.51f)
                    path.g(0.03f, -0.03f)
                    path.c(1.74f, -1.94f, 2.98f, -4.17f, 3.71f, -6.53f)
                    path.f(17.0f, 6.0f)
                    path.f(17.0f, 4.0f)
                    path.e(-7.0f)
                    path.f(10.0f, 2.0f)
                    path.f(8.0f, 2.0f)
                    path.l(2.0f)
                    path.f(1.0f, 4.0f)
                    path.l(1.99f)
                    path.e(11.17f)
                    path.b(11.5f, 7.92f, 10.44f, 9.75f, 9.0f, 11.35f)
                    path.b(8.07f, 10.32f, 7.3f, 9.19f, 6.69f, 8.0f)
                    path.e(-2.0f)
                    path.c(0.73f, 1.63f, 1.73f, 3.17f, 2.98f, 4.56f)
                    path.g(-5.09f, 5.02f)
                    path.f(4.0f, 19.0f)
                    path.g(5.0f, -5.0f)
                    path.g(3.11f, 3.11f)
                    path.g(0.76f, -2.04f)
                    path.a()
                    path.h(18.5f, 10.0f)
                    path.e(-2.0f)
                    path.f(12.0f, 22.0f)
                    path.e(2.0f)
                    path.g(1.12f, -3.0f)
                    path.e(4.75f)
                    path.f(21.0f, 22.0f)
                    path.e(2.0f)
                    path.g(-4.5f, -12.0f)
                    path.a()
                    path.h(15.88f, 17.0f)
                    path.g(1.62f, -4.33f)
                    path.f(19.12f, 17.0f)
                    path.e(-3.24f)
                    path.a()
                    VectorBuilder.a(this, path.h, 0, brush)
                    this
                }
                val built = translateBuilder.b()
                ItemListContent.k = built
                built
            }
        val translateLabel = StringRes.c0(2131755636, composer)
        // The language row never shows subtitle directly. Its value text is whatever
        // displayLanguageName returns for it.
        val languageLabel = displayLanguageName(subtitle, composer)
        composer.Z(1533444885)
        var nextVal = composer.O()
        if (nextVal == empty) {
            nextVal = SettingClickAction(onSecondAction, 6)
            composer.j0(nextVal)
        }
        val onSecondCallback = nextVal as Action0
        composer.q(false)
        renderSettingRow(translateIcon, translateLabel, languageLabel, null, onSecondCallback, composer, 24576, 8)
        renderSettingDivider(0, composer)
        // The format-size vector is cached in ChatUtils.f using the same null check, store and
        // return sequence.
        val textAutoMirrored = ChatUtils.f
            ?: run {
                val formatSizeBuilder = VectorBuilder(
                    "Filled.FormatSize", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96
                ).run {
                    val defaultTint = VectorDefaults.a
                    val brush = SolidBrush(BlackColor.b)
                    val path = S0_2(1)
                    path.h(9.0f, 4.0f)
                    path.l(3.0f)
                    path.e(5.0f)
                    path.l(12.0f)
                    path.e(3.0f)
                    path.f(17.0f, 7.0f)
                    path.e(5.0f)
                    MessageFormatter.m(path, 22.0f, 4.0f, 9.0f, 4.0f)
                    path.h(3.0f, 12.0f)
                    path.e(3.0f)
                    path.l(7.0f)
                    path.e(3.0f)
                    path.l(-7.0f)
                    path.e(3.0f)
                    path.f(12.0f, 9.0f)
                    path.f(3.0f, 9.0f)
                    path.l(3.0f)
                    path.a()
                    VectorBuilder.a(this, path.h, 0, brush)
                    this
                }
                val built = formatSizeBuilder.b()
                ChatUtils.f = built
                built
            }
        val formatSizeLabel = StringRes.c0(2131756327, composer)
        // Sizes are shown as plain integers with an sp suffix, so a spacingStart of 14 displays as
        // "14sp" and a negative value keeps its minus sign.
        val spacingStartString = "${spacingStart}sp"
        composer.Z(1533454899)
        var thirdVal = composer.O()
        if (thirdVal == empty) {
            thirdVal = SettingClickAction(onThirdAction, 7)
            composer.j0(thirdVal)
        }
        val onThirdCallback = thirdVal as Action0
        composer.q(false)
        renderSettingRow(textAutoMirrored, formatSizeLabel, spacingStartString, null, onThirdCallback, composer, 24576, 8)
        renderSettingDivider(0, composer)
        // This row reuses the icon from AppIcons.w(), the same call ConfirmActionContent makes for
        // its confirm row.
        val spacingIcon = AppIcons.w()
        val spacingEndLabel = StringRes.c0(2131755386, composer)
        val spacingEndString = "${spacingEnd}sp"
        composer.Z(1533464981)
        var fourthVal = composer.O()
        if (fourthVal == empty) {
            fourthVal = SettingClickAction(onFourthAction, 8)
            composer.j0(fourthVal)
        }
        val onFourthCallback = fourthVal as Action0
        composer.q(false)
        renderSettingRow(spacingIcon, spacingEndLabel, spacingEndString, null, onFourthCallback, composer, 24576, 8)
        renderSettingDivider(0, composer)
        val hintIcon = ActivityHelper.i0()
        val hintLabel = StringRes.c0(2131756249, composer)
        composer.Z(1533474616)
        var fifthVal = composer.O()
        if (fifthVal == empty) {
            // The indexes 5 to 9 run in row order, so each X_2 field is paired with a distinct
            // index in the SettingClickAction that wraps it.
            fifthVal = SettingClickAction(onFifthAction, 9)
            composer.j0(fifthVal)
        }
        val onFifthCallback = fifthVal as Action0
        composer.q(false)
        // The hint row comes last and, unlike the four rows above it, is not followed by
        // renderSettingDivider.
        renderSettingRow(hintIcon, hintLabel, hint, null, onFifthCallback, composer, 24576, 8)
        return Unit
    }
}
