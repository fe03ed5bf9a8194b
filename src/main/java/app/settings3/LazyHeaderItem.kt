/*
 * Draws a section header through renderSectionTitle: kind 0 passes text from Z2.b_2.c0 for one id
 * and a HeaderAction built with 0, while every other kind passes a different id and HeaderAction
 * with 1, each carrying onUpdate.
 */
package app.settings3

import R.q_2
import Z.g_2
import androidx.compose.foundation.lazy.a_2

class LazyHeaderItem(
    val kind: Int,
    val onUpdate: () -> Unit,
) : (a_2, q_2, Int) -> Unit {

    override fun invoke(item: a_2, composer: q_2, changed: Int) {
        // Nothing changed and the composer may skip this header.
        if ((changed and 0x11) == 16 && composer.E()) {
            composer.T()
            return
        }
        // Any kind other than 0, negatives included, takes the second branch.
        when (kind) {
            0 -> renderSectionTitle(
                Z2.b_2.c0(2131755660, composer),
                g_2.b(-2005659954, HeaderAction(0, onUpdate), composer),
                composer,
                48,
            )
            else -> renderSectionTitle(
                Z2.b_2.c0(2131755657, composer),
                g_2.b(-1249589385, HeaderAction(1, onUpdate), composer),
                composer,
                48,
            )
        }
    }
}
