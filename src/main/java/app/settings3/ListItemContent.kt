/*
 * Draws one lazy-list row: given an item scope, an index and change flags, it may return early,
 * otherwise casts items[index] to the type that kind expects and renders it. Kind 0 shows a String
 * as a text row; kinds 1 to 3 wrap a command, provider or skill in q5.a with StringLambda2 tags
 * 17, 18 and 21; kind 4 shows a placeholder; kind 5 and every other kind put a String or a search
 * match into itemCard.
 */
package app.settings3

import O.q5
import O.v4_2
import O.w4_2
import R.q_2
import Z.g_2
import androidx.compose.foundation.layout.c_2
import androidx.compose.foundation.lazy.a_2
import app.chat.StringLambda2
import app.search.SearchMatchContent
import com.dalvaro.andcode.core.api.ConfiguredProvider
import com.dalvaro.andcode.core.api.OpenCodeCommand
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeSkill
import d0.n_2

class ListItemContent(
    val kind: Int,
    val items: List<Any?>,
) : (a_2, Int, q_2, Int) -> Unit {
    /**
     * items[index] must hold the type its kind expects; a wrong type throws ClassCastException and
     * an index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(item: a_2, index: Int, composer: q_2, changed: Int) {
        var dirty = changed
        // When changed has neither bit of 6 set, the item part of dirty comes from
        // composer.g(item): 4 if true, 2 otherwise.
        if ((changed and 6) == 0) {
            dirty = (if (composer.g(item)) 4 else 2) or changed
        }
        // Likewise, when changed has no bit of 0x30 set, the index part becomes 32 if
        // composer.e(index) is true, 16 otherwise.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.e(index)) 32 else 16)
        }
        // Nothing changed and the composer may skip this row.
        if ((dirty and 0x93) == 146 && composer.E()) {
            composer.T()
            return
        }
        // kind selects which list this row belongs to and how it is drawn.
        when (kind) {
            0 -> {
                val line = items[index] as String
                composer.Z(1939568742)
                textRow(line, composer, 0)
                composer.q(false)
            }
            1 -> {
                val command = items[index] as OpenCodeCommand
                composer.Z(1276982799)
                q5.a(
                    c_2.d(n_2.b, 1.0F),
                    (composer.l(w4_2.a) as v4_2).c,
                    0L,
                    0L,
                    1,
                    0.0F,
                    null,
                    g_2.b(834675031, StringLambda2(17, command), composer),
                    composer,
                    12607494,
                    108,
                )
                composer.q(false)
            }
            2 -> {
                val provider = items[index] as ConfiguredProvider
                composer.Z(1974866683)
                q5.a(
                    c_2.d(n_2.b, 1.0F),
                    (composer.l(w4_2.a) as v4_2).c,
                    0L,
                    0L,
                    1,
                    0.0F,
                    null,
                    g_2.b(928970668, StringLambda2(18, provider), composer),
                    composer,
                    12607494,
                    108,
                )
                composer.q(false)
            }
            3 -> {
                val skill = items[index] as OpenCodeSkill
                composer.Z(321180049)
                q5.a(
                    c_2.d(n_2.b, 1.0F),
                    (composer.l(w4_2.a) as v4_2).c,
                    0L,
                    0L,
                    1,
                    0.0F,
                    null,
                    g_2.b(-358856309, StringLambda2(21, skill), composer),
                    composer,
                    12607494,
                    108,
                )
                composer.q(false)
            }
            4 -> {
                // The item is handed to T1.a_2.A without a cast, and the placeholder drawn does
                // not depend on its value.
                T1.a_2.A(items[index])
                composer.Z(1959741774)
                placeholderRow(0, composer)
                composer.q(false)
            }
            5 -> {
                // Like kind 0 this expects a String, but shows it inside an itemCard rather than a
                // plain text row.
                val text = items[index] as String
                composer.Z(1646947343)
                itemCard(null, g_2.b(-320412206, Z2.p_2(text, 24), composer), composer, 48, 1)
                composer.q(false)
            }
            else -> {
                // Every kind outside 0 to 5 lands here, so items must then hold
                // OpenCodeSearchMatch values.
                val match = items[index] as OpenCodeSearchMatch
                composer.Z(1647861409)
                itemCard(null, g_2.b(-696930206, SearchMatchContent(match, 1), composer), composer, 48, 1)
                composer.q(false)
            }
        }
    }
}
