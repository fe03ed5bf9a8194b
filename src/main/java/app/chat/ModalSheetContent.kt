/*
 * Renders a panel of subscription rate limits. A padded column holds a header row with the title,
 * an optional variant subtitle and an optional action button. Below it comes one message when
 * there are no limit groups, or one LimitRow per group, and then a small trailing element.
 * Containers are opened with composer.d0() and closed with composer.q(true), and optional parts
 * are wrapped in composer.Z and composer.q(false), so these calls must stay in nesting order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.chat

import O.J6
import O.K6
import O.b6
import androidx.compose.foundation.layout.LayoutWeightElement
import app.agent.status.RateLimitGroup
import app.agent.status.SubscriptionRateLimit
import app.common.CommonUi

/**
 * selectedId only affects rows when there are two or more groups. A blank variant adds no
 * subtitle, and showAction also picks which empty-state message is shown.
 */
class ModalSheetContent(
    private val limits: SubscriptionRateLimit?,
    private val showAction: Boolean,
    private val selectedId: String?,
    private val onAction: () -> Unit,
    private val loading: Boolean,
    private val variant: String,
) : (y.w_2, R.q_2, Int) -> Any? {
    override fun invoke(scope: y.w_2, composer: R.q_2, changed: Int): Any? {
        // The test (changed and 0x11) == 16 needs bit 0x10 set and bit 0x01 clear; 0x10 or 0x12
        // pass it, 0x11 does not, and only then does composer.E() decide whether T() replaces all
        // rendering.
        if ((changed and 0x11) == 16 && composer.E()) {
            composer.T()
        } else {
            val modifier = d0.n_2.b
            val sheetModifier = y.e_2.j(androidx.compose.foundation.layout.c_2.d(modifier, 1.0f))
            val padding = 20f
            val columnModifier = androidx.compose.foundation.layout.a_2.n(
                androidx.compose.foundation.layout.a_2.l(sheetModifier, padding, 0.0f, 2),
                0.0f, 0.0f, 0.0f, padding, 7
            )
            val spacing = y.m_2.g(12f)
            val start = d0.b_2.t
            val columnPolicy = y.u_2.a(spacing, start, composer, 6)
            val columnHash = composer.P
            val columnLocals = composer.n()
            val columnMaterialized = d0.a_2.d(composer, columnModifier)
            val factory = C0.j.b
            // Inlined layout node setup for the outer column.
            val hasApplier = composer.a is R.e_2
            if (!hasApplier) {
                R.d_2.N()
            }
            composer.d0()
            if (composer.O) {
                composer.m(factory)
            } else {
                composer.m0()
            }
            // setPolicy, setLocals, setHash and setModifier are read once here and reused for both
            // nested containers.
            val setPolicy = C0.j.f
            R.d_2.c0(setPolicy, composer, columnPolicy)
            val setLocals = C0.j.e
            R.d_2.c0(setLocals, composer, columnLocals)
            val setHash = C0.j.g
            if (composer.O || composer.O() != columnHash) {
                T1.a_2.y(columnHash, composer, columnHash, setHash)
            }
            val setModifier = C0.j.d
            R.d_2.c0(setModifier, composer, columnMaterialized)

            // Header row.
            val rowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
            val alignment = d0.b_2.r
            val rowPolicy = y.f0_2.b(y.m_2.g, alignment, composer, 54)
            // Each container reads its own hash before its d0() call, because the later comparison
            // must use the value from before that container opened.
            val rowHash = composer.P
            val rowLocals = composer.n()
            val rowMaterialized = d0.a_2.d(composer, rowModifier)
            if (!hasApplier) {
                R.d_2.N()
            }
            composer.d0()
            if (composer.O) {
                composer.m(factory)
            } else {
                composer.m0()
            }
            R.d_2.c0(setPolicy, composer, rowPolicy)
            R.d_2.c0(setLocals, composer, rowLocals)
            if (composer.O || composer.O() != rowHash) {
                T1.a_2.y(rowHash, composer, rowHash, setHash)
            }
            R.d_2.c0(setModifier, composer, rowMaterialized)

            // Title column taking the remaining width.
            if (!(1.0f > 0.0)) {
                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero".toString())
            }
            // A weight of 1 with fill true gives the title column all the row width left over
            // after the optional button.
            val element = LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true)
            val textPolicy = y.u_2.a(y.m_2.c, start, composer, 0)
            val textHash = composer.P
            val textLocals = composer.n()
            val textMaterialized = d0.a_2.d(composer, element)
            if (!hasApplier) {
                R.d_2.N()
            }
            composer.d0()
            if (composer.O) {
                composer.m(factory)
            } else {
                composer.m0()
            }
            R.d_2.c0(setPolicy, composer, textPolicy)
            R.d_2.c0(setLocals, composer, textLocals)
            if (composer.O || composer.O() != textHash) {
                T1.a_2.y(textHash, composer, textHash, setHash)
            }
            R.d_2.c0(setModifier, composer, textMaterialized)

            val title = AppIcons.stringResource(2131755919, composer)
            val typographyLocal = K6.a
            val titleStyle = (composer.l(typographyLocal) as J6).h
            b6.b(title, null, 0L, 0L, null, Q0.z_2.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, titleStyle, composer, 196608, 0, 65502)

            composer.Z(724277727)
            val variant = this.variant
            // An empty or whitespace-only variant adds nothing between this Z call and its
            // q(false).
            if (!variant.isBlank()) {
                val subtitleStyle = (composer.l(typographyLocal) as J6).l
                b6.b(variant, null, (composer.l(O.D0_2.a) as O.B0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, subtitleStyle, composer, 0, 0, 65530)
            }
            composer.q(false)
            // This q(true) closes the title column, and the one after the button closes the header
            // row.
            composer.q(true)

            composer.Z(-1190323093)
            val showAction = this.showAction
            if (showAction) {
                val loading = this.loading
                val label = Z.g_2.b(-1722670477, ButtonLabel(4, loading), composer)
                // loading goes both into ButtonLabel and, negated, into the button call's third
                // argument, so both change together when loading flips.
                O.Q2_2.h(onAction, null, !loading, null, null, label, composer, 196608, 26)
            }
            composer.q(false)
            composer.q(true)

            val limits = this.limits
            // A null limits object is treated the same as one with no groups.
            val groups: List<RateLimitGroup> = limits?.groups ?: emptyList()
            if (groups.isEmpty()) {
                composer.Z(-1256955042)
                // The empty-state text depends on showAction: string resource 2131755914 when the
                // action is shown, and 2131755913 otherwise.
                val message = AppIcons.stringResource(if (showAction) 2131755914 else 2131755913, composer)
                val messageStyle = (composer.l(typographyLocal) as J6).k
                b6.b(message, null, (composer.l(O.D0_2.a) as O.B0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, messageStyle, composer, 0, 0, 65530)
                composer.q(false)
            } else {
                composer.Z(-1256421005)
                // selected is the id of whatever limits.group returns for selectedId, or null, and
                // each group's id is compared with it below.
                val selected = limits?.group(selectedId)?.id
                for (group in groups) {
                    // With one group, the detail shows only for a non-null, non-blank label, so a
                    // label of "  " gives false; with two or more groups it always shows.
                    val showDetail = if (groups.size <= 1) {
                        val label = group.label
                        !(label == null || label.isBlank())
                    } else {
                        true
                    }
                    // The third argument is true only when there is more than one group and the id
                    // matches selected, so a lone group is never marked.
                    CommonUi.LimitRow(group, showDetail, groups.size > 1 && group.id == selected, composer, 0)
                }
                composer.q(false)
            }

            // The trailing element is built from modifier with 4f and follows the limits content;
            // the q(true) after it closes the outer column.
            y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, 4f))
            composer.q(true)
        }
        return Unit
    }
}
