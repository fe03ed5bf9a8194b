/*
 * Renders one of two composable contents picked by kind. Kind 0 lays out a row with a leading
 * element, a text section that takes the remaining width, and a trailing chevron icon. Kind 1
 * draws a single icon with a description and tint. The constructors pack their arguments into
 * kind, first, color and second, and invoke casts them back, so first and second must match the
 * kind. invoke takes the composer and an Int flags value and always returns Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.chat

import O.J6
import O.K6
import O.b6
import androidx.compose.foundation.layout.LayoutWeightElement
import app.common.CommonUi
import app.status.StatusViews
import app.runtime.ia

/**
 * Composable content: the activity status row (kind 0) or a single icon (kind 1).
 */
class MessageContentLambda2 private constructor(
    val kind: Int,
    val first: Any?,
    val color: Long,
    val second: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Kind 0 takes a nullable status and a required chatStatus. A null status switches both the
     * leading element and the text section to the chatStatus-based variant.
     */
    constructor(status: NoUrlChange?, color: Long, chatStatus: Action0) : this(0, status, color, chatStatus)

    /**
     * Kind 1 carries the description string in second, and it becomes the icon's content
     * description.
     */
    constructor(icon: q0.f_2, description: String, color: Long) : this(1, icon, color, description)

    /**
     * o must be the composer and o1 a Number; any other type fails the casts in either branch with
     * ClassCastException.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        val modifier = d0.n_2.b
        when (kind) {
            0 -> {
                val composer = o as R.q_2
                // Only when the low two bits of the flags equal 2 and composer.E() is true does
                // this branch call composer.T() and emit nothing else; flags 6 (low bits 2) can
                // take this path, flags 7 (low bits 3) always renders.
                if (((o1 as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    val rowModifier = androidx.compose.foundation.layout.a_2.k(modifier, 12f, 10f)
                    val alignment = d0.b_2.r
                    val measurePolicy = y.f0_2.b(y.m_2.g(8f), alignment, composer, 54)
                    // keyHash is read before composer.d0() so that it can be compared with
                    // composer.O() further down.
                    val keyHash = composer.P
                    val locals = composer.n()
                    val materialized = d0.a_2.d(composer, rowModifier)
                    val factory = C0.j.b
                    // Inlined layout node setup for the row.
                    if (composer.a !is R.e_2) {
                        R.d_2.N()
                    }
                    // This d0() is matched by the composer.q(true) at the end of the row, and
                    // every child call in between belongs to this row.
                    composer.d0()
                    if (composer.O) {
                        composer.m(factory)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(C0.j.f, composer, measurePolicy)
                    R.d_2.c0(C0.j.e, composer, locals)
                    val setHash = C0.j.g
                    // T1.a_2.y runs only when composer.O is true or composer.O() no longer equals
                    // keyHash; otherwise the stored value is left untouched.
                    if (composer.O || composer.O() != keyHash) {
                        T1.a_2.y(keyHash, composer, keyHash, setHash)
                    }
                    R.d_2.c0(C0.j.d, composer, materialized)
                    // first and second are cast back to the kind-0 types, and the status null
                    // check below chooses both the leading element and the text.
                    val status = first as NoUrlChange?
                    val tint = color
                    val chatStatus = second as Action0
                    // Each branch opens with composer.Z and its own constant and closes with
                    // composer.q(false), so no Z call stays open past its branch.
                    if (status != null) {
                        composer.Z(-1632730434)
                        O.d4_2.a(
                            androidx.compose.foundation.layout.c_2.n(modifier, 14f),
                            tint, 2f, 0L, 0, composer, 390, 24
                        )
                        composer.q(false)
                    } else {
                        composer.Z(-1632593166)
                        // The icon is ia.z() when chatStatus.completed is true and
                        // CommonUi.defaultIcon() otherwise; string resource 2131755256 supplies
                        // its description.
                        O.E2_2.b(
                            if (chatStatus.completed) ia.z() else CommonUi.defaultIcon(),
                            AppIcons.stringResource(2131755256, composer),
                            androidx.compose.foundation.layout.c_2.n(modifier, 16f),
                            tint, composer, 384, 0
                        )
                        composer.q(false)
                    }

                    // With a status the row shows its title, its detail and its timing; without
                    // one it shows the summary that StatusViews.summaryText builds from
                    // chatStatus.
                    if (status != null) {
                        composer.Z(-1632221817)
                        val typographyLocal = K6.a
                        val titleStyle = (composer.l(typographyLocal) as J6).l
                        b6.b(status.title, null, 0L, 0L, null, Q0.z_2.m, null, 0L, null, null, 0L, 0, false, 1, 0, null, titleStyle, composer, 196608, 3072, 57310)
                        val detail = status.detail
                        // A null detail becomes an empty string, so the weighted text slot is
                        // still laid out and the timing view keeps its position.
                        val detailText = detail ?: ""
                        val detailStyle = (composer.l(typographyLocal) as J6).l
                        val secondary = (composer.l(O.D0_2.a) as O.B0_2).s
                        if (!(1.0f > 0.0)) {
                            throw IllegalArgumentException("invalid weight 1.0; must be greater than zero".toString())
                        }
                        // LayoutWeightElement with weight 1 and fill true makes the detail take
                        // the width the other children leave, which pushes the timing view and the
                        // chevron to the row's end.
                        b6.b(detailText, LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true), secondary, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null, detailStyle, composer, 0, 3120, 55288)
                        StatusViews.StatusDetail(status.timing, composer, 0)
                        composer.q(false)
                    } else {
                        composer.Z(-1631569732)
                        val summary = StatusViews.summaryText(chatStatus, composer)
                        val style = (composer.l(K6.a) as J6).l
                        if (!(1.0f > 0.0)) {
                            throw IllegalArgumentException("invalid weight 1.0; must be greater than zero".toString())
                        }
                        // The summary is weighted like the detail text, but it is coloured with
                        // the passed tint, not the secondary colour.
                        b6.b(summary, LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true), tint, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null, style, composer, 0, 3120, 55288)
                        composer.q(false)
                    }

                    // The chevron is drawn in both cases, after the text, with string resource
                    // 2131755040 as its description and the secondary colour from O.D0_2.a.
                    val chevron = F3.a_2.H()
                    val chevronDescription = AppIcons.stringResource(2131755040, composer)
                    val chevTint = (composer.l(O.D0_2.a) as O.B0_2).s
                    O.E2_2.b(
                        chevron, chevronDescription,
                        androidx.compose.foundation.layout.c_2.n(modifier, 18f),
                        chevTint, composer, 384, 0
                    )
                    composer.q(true)
                }
            }
            else -> {
                val composer = o as R.q_2
                // Kind 1 uses the same flags check as kind 0, but it opens no row and no Z group.
                if (((o1 as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    val size = androidx.compose.foundation.layout.c_2.n(modifier, 20f)
                    val description = second as String
                    val tint = color
                    // first must be a q0.f_2 and second a String, as the kind-1 constructor
                    // guarantees.
                    O.E2_2.b(first as q0.f_2, description, size, tint, composer, 384, 0)
                }
            }
        }
        // The result is always Unit; only the side effects on the composer matter.
        return Unit
    }
}
