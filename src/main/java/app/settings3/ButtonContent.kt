/*
 * Renders the inner content of a button row in one of six layouts chosen by variant, with
 * isCompact switching each layout between two looks. Each call receives a RowScope, a Composer and
 * an integer change mask and casts them. When the mask and the composer allow it, the whole body
 * is skipped. Otherwise it emits a spinner, icon, spacer and label in a fixed order. Content that
 * depends on isCompact sits in replaceable groups keyed per branch, so the composer can swap
 * branches at the same call site. Variant 5 builds a vector icon once and keeps it in a field
 * outside the instance for later calls.
 */
package app.settings3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.res.stringResource
import app.icons.AppIcons
import app.shared.SharedOutlines

/**
 * variant picks the branch in invoke: 0 to 5 each have their own layout, and every other value,
 * negatives included, falls to the last branch, which shows one of two labels. isCompact is a val,
 * so one instance always renders the same look.
 */
class ButtonContent(val variant: Int, val isCompact: Boolean) : (Any?, Any?, Any?) -> Any {
    /**
     * arg1 must be a Composer and arg2 a Number, and each branch also casts arg0 to RowScope; a
     * value of another type throws ClassCastException. Every branch returns Unit.
     */
    override fun invoke(arg0: Any?, arg1: Any?, arg2: Any?): Any {
        val modifier = Modifier
        val unit = Unit
        val compact = isCompact
        return when (variant) {
            0 -> {
                val scope = arg0 as RowScope
                val composer = arg1 as Composer
                val intValue = (arg2 as Number).toInt()
                // Skipping needs bits 0 and 4 of the mask to read exactly 16 and the composer to
                // be skipping. A mask of 16 gives 16 and 17 = 16, so it can skip; 17 gives 17 and
                // 0 gives 0, so both compose. The same test opens every branch below.
                if ((intValue and 17) == 16 && composer.skipping) {
                    // skipToGroupEnd keeps whatever this lambda emitted last time instead of
                    // emitting it again.
                    composer.skipToGroupEnd()
                } else {
                    // Compact shows an 18 dp spinner instead of the label. Each branch opens a
                    // replaceable group with a different key, so switching between spinner and
                    // text replaces the old content rather than reusing its slots.
                    if (compact) {
                        composer.startReplaceableGroup(2002262535);
                        // The group is closed straight after the spinner; every
                        // startReplaceableGroup needs its matching end before the branch returns.
                        CircularProgressIndicator(modifier.size(18.dp), 0L, 2, 0L, 0, composer, 390, 26); composer.endReplaceableGroup()
                    } else {
                        composer.startReplaceableGroup(2002384613)
                        // The last argument marks the Text parameters left at their defaults.
                        // 131070 is all seventeen bits set except bit 0, so only the text itself
                        // is used as passed.
                        Text(
                            stringResource(2131755741, composer),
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
                        composer.endReplaceableGroup()
                    }
                }
                unit
            }
            1 -> {
                val scope = arg0 as RowScope
                val composer = arg1 as Composer
                val intValue = (arg2 as Number).toInt()
                if ((intValue and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Both labels go through SharedOutlines.groupedStringResource, each with its
                    // own integer and resource id chosen by isCompact; no replaceable group is
                    // opened here.
                    Text(
                        if (compact) SharedOutlines.groupedStringResource(composer, -1948026327, 2131755868, composer, false) else SharedOutlines.groupedStringResource(
                            composer,
                            -1947922477,
                            2131755870,
                            composer,
                            false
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
                unit
            }
            2 -> {
                val scope = arg0 as RowScope
                val composer = arg1 as Composer
                val intValue = (arg2 as Number).toInt()
                if ((intValue and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Only the resource id depends on isCompact, so one Text call covers both
                    // looks and keeps the same position in the composition.
                    Text(
                        stringResource(if (compact) 2131755563 else 2131755562, composer),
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
                unit
            }
            3 -> {
                val scope = arg0 as RowScope
                val composer = arg1 as Composer
                val intValue = (arg2 as Number).toInt()
                if ((intValue and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The icon always comes first and the label follows with 8 dp start padding.
                    // The mask 131068 clears bits 0 and 1, so both the text and the padded
                    // modifier are used as passed.
                    Icon(AppIcons.actionIcon(), null, null, 0L, composer, 48, 12); Text(stringResource(
                        if (compact) 2131755558 else 2131755560,
                        composer
                    ), modifier.padding(start = 8.dp), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 48, 0, 131068
                    )
                }
                unit
            }
            4 -> {
                val scope = arg0 as RowScope
                val composer = arg1 as Composer
                val intValue = (arg2 as Number).toInt()
                if ((intValue and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // This group encloses only the optional spinner and spacer, so the label after
                    // it keeps the same place in the composition whether or not isCompact adds
                    // them.
                    composer.startReplaceableGroup(1270477807);
                    if (compact) {
                        // Compact puts a 16 dp spinner and a 6 dp spacer before the label; the
                        // label resource is the same in both looks.
                        CircularProgressIndicator(
                            modifier.size(
                                16.dp
                            ), 0L, 2, 0L, 0, composer, 390, 26
                        ); Spacer(modifier.size(6.dp), composer)
                    }; composer.endReplaceableGroup(); Text(
                    stringResource(
                        2131755061,
                        composer
                    ), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070
                )
                }
                unit
            }
            5 -> {
                val scope = arg0 as RowScope
                val composer = arg1 as Composer
                val intValue = (arg2 as Number).toInt()
                if ((intValue and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Compact shows a 20 dp spinner and the regular look shows an icon; in both, a
                    // spacer and one of two labels follow.
                    if (compact) {
                        composer.startReplaceableGroup(1413982175)
                        CircularProgressIndicator(modifier.size(20.dp), 0L, 2, 0L, 0, composer, 390, 26); composer.endReplaceableGroup()
                    } else {
                        composer.startReplaceableGroup(1414101556)
                        // The icon is built once and cached.
                        var icon = F3.a_2.d
                        if (icon == null) {
                            // Describes a 24 by 24 dp image over a 24 by 24 viewport. Its single
                            // path has three closed subpaths: a box spanning x 6 to 18 and y 7 to
                            // 21 with rounded lower corners, a cross centred near (12, 14) inside
                            // it, and a bar spanning x 5 to 19 and y 3 to 6 with a raised tab.
                            val builder = ImageVector.Builder(
                                name = "Filled.DeleteForever", defaultWidth = 24.0f.dp, defaultHeight = 24.0f.dp,
                                viewportWidth = 24.0f, viewportHeight = 24.0f, autoMirror = false
                            )
                            val defaultFillType = DefaultFillType
                            val fill = SolidColor(Color.Black);
                            val path = PathBuilder().moveTo(6.0f, 19.0f); path.curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f); path.horizontalLineToRelative(
                            8.0f
                        )
                            path.curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f); path.lineTo(18.0f, 7.0f); path.lineTo(
                            6.0f,
                            7.0f
                        ); path.verticalLineToRelative(12.0f); path.close(); path.moveTo(8.46f, 11.88f); path.lineToRelative(
                            1.41f,
                            -1.41f
                        ); path.lineTo(12.0f, 12.59f); path.lineToRelative(2.12f, -2.12f); path.lineToRelative(
                            1.41f,
                            1.41f
                        ); path.lineTo(13.41f, 14.0f); path.lineToRelative(2.12f, 2.12f); path.lineToRelative(
                            -1.41f,
                            1.41f
                        ); path.lineTo(12.0f, 15.41f); path.lineToRelative(
                            -2.12f,
                            2.12f
                        ); path.lineToRelative(-1.41f, -1.41f); path.lineTo(10.59f, 14.0f); path.lineToRelative(
                            -2.13f,
                            -2.12f
                        ); path.close(); path.moveTo(15.5f, 4.0f); path.lineToRelative(-1.0f, -1.0f); path.horizontalLineToRelative(
                            -5.0f
                        ); path.lineToRelative(-1.0f, 1.0f); path.lineTo(5.0f, 4.0f); path.verticalLineToRelative(
                            2.0f
                        ); path.horizontalLineToRelative(14.0f); path.lineTo(19.0f, 4.0f); path.close();
                            // The path uses a solid black fill with the non-zero rule. Icon draws
                            // it with the tint passed below, so the black is only the base colour.
                            builder.addPath(pathData = path.nodes, fillType = PathFillType.NonZero, fill = fill);
                            icon = builder.build()
                            // The cache sits outside the instance, so once it is stored every
                            // ButtonContent in variant 5 reuses the same ImageVector.
                            F3.a_2.d = icon
                        }
                        // The content description comes from a string resource. The tint is the w
                        // value consumed from O.D0_2.a, and the label below reads the same value
                        // as its colour, so the icon and the text match.
                        Icon(
                            icon,
                            stringResource(2131755198, composer),
                            null,
                            (composer.consume(O.D0_2.a) as O.B0_2).w,
                            composer,
                            0,
                            4
                        ); composer.endReplaceableGroup()
                    }; Spacer(modifier.padding(horizontal = 4.dp), composer); val s: String
                    // The spacer has no content and 4 dp of padding on each side, so it leaves an
                    // 8 dp gap. The label resource is picked inside a group keyed per branch, and
                    // s is assigned in both branches before Text reads it. Text's mask 131066
                    // clears bits 0 and 2, so the text and the colour are used as passed.
                    if (compact) {
                        composer.startReplaceableGroup(-1201298628); s = stringResource(
                            2131755447,
                            composer
                        )
                    } else {
                        composer.startReplaceableGroup(-1201297170); s = stringResource(2131755440, composer)
                    }; composer.endReplaceableGroup(); Text(
                    s,
                    null,
                    (composer.consume(
                        O.D0_2.a
                    ) as O.B0_2).w,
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
                    131066
                )
                }
                unit
            }
            else -> {
                val scope = arg0 as RowScope
                val composer = arg1 as Composer
                val intValue = (arg2 as Number).toInt()
                if ((intValue and 17) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The fallback for any other variant is a single label, one of two resources
                    // chosen by isCompact, with default styling.
                    Text(
                        stringResource(if (compact) 2131756434 else 2131755438, composer),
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
                unit
            }
        }
    }
}
