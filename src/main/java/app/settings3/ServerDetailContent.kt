/*
 * Renders one server's detail card as three nested node groups: an outer column, a header row with
 * the name and a status label, and a row of action buttons. Each group is opened by the same
 * sequence: an applier check, then d0, then m or m0, then c0 with the values held in C0.j.f,
 * C0.j.e, C0.j.g and C0.j.d. Each group is closed by q(true). The McpServer fields decide which
 * optional text lines appear, and the constructor flags alone decide which buttons appear and
 * which of the four stored actions they receive.
 */
package app.settings3

import O.b6

import androidx.compose.foundation.layout.LayoutWeightElement

import com.dalvaro.andcode.core.api.McpServer

class ServerDetailContent(
    @JvmField val server: McpServer,
    @JvmField val connected: Boolean,
    @JvmField val requiresAuth: Boolean,
    @JvmField val authAction: D3.a_2,
    @JvmField val isBusy: Boolean,
    @JvmField val hasSession: Boolean,
    @JvmField val connectAction: D3.a_2,
    @JvmField val reauthAction: D3.a_2,
    @JvmField val removeAction: D3.a_2,
) : D3.e_2 {

    override fun invoke(composerArg: Any?, changedArg: Any?): Any {
        val composer = composerArg as R.q_2

        // Only the low two bits of changedArg are tested. A value of 2 or 6 masks to 2 and, with
        // composer.E() true, returns right after composer.T(). Values of 0, 1 or 3 run the whole
        // body.
        if (((changedArg as Number).toInt() and 3) == 2 && composer.E()) {
            composer.T()
            return q3.y_2.a
        }
        val modifier = d0.n_2.b
        val padded = androidx.compose.foundation.layout.a_2.j(modifier, 14f)
        // The policy, composer.P, the locals and the materialized modifier are all read before d0
        // opens the group, and they are applied to it after m or m0.
        val columnPolicy = y.u_2.a(y.m_2.c, d0.b_2.t, composer, 0)
        val columnHash = composer.P
        val columnLocals = composer.n()
        val columnMaterialized = d0.a_2.d(composer, padded)
        val nodeConstructor = C0.j.b
        // The applier type is tested once and reused by all three groups. If it is not R.e_2,
        // R.d_2.N() runs and a NullPointerException ends the card.
        val hasApplier = composer.a is R.e_2

        if (!hasApplier) {
            R.d_2.N()
            throw NullPointerException()
        }
        composer.d0()

        if (composer.O) {
            composer.m(nodeConstructor)
        } else {
            composer.m0()
        }
        val setMeasurePolicy = C0.j.f
        R.d_2.c0(setMeasurePolicy, composer, columnPolicy)
        val setLocals = C0.j.e
        R.d_2.c0(setLocals, composer, columnLocals)
        val setHash = C0.j.g

        // T1.a_2.y runs only when composer.O is set or O() differs from the hash captured before
        // the group opened.
        if (composer.O || composer.O() != columnHash) {
            T1.a_2.y(columnHash, composer, columnHash, setHash)
        }
        val setModifier = C0.j.d
        R.d_2.c0(setModifier, composer, columnMaterialized)
        val headerModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
        // The same 10f is both the gap in the header row and the value given to the y.e_2.b call
        // before the buttons.
        val spacing = 10f
        val headerPolicy = y.f0_2.b(y.m_2.g(spacing), d0.b_2.r, composer, 54)
        val headerHash = composer.P
        val headerLocals = composer.n()
        val headerMaterialized = d0.a_2.d(composer, headerModifier)

        if (!hasApplier) {
            R.d_2.N()
            throw NullPointerException()
        }
        composer.d0()

        if (composer.O) {
            composer.m(nodeConstructor)
        } else {
            composer.m0()
        }
        R.d_2.c0(setMeasurePolicy, composer, headerPolicy)
        R.d_2.c0(setLocals, composer, headerLocals)

        if (composer.O || composer.O() != headerHash) {
            T1.a_2.y(headerHash, composer, headerHash, setHash)
        }
        R.d_2.c0(setModifier, composer, headerMaterialized)
        val name = server.name
        if (!(1.0f > 0.0)) {
            throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
        }
        // A weight of 1 with fill true gives the name the width left in the header row after the
        // status label is measured.
        val weight = LayoutWeightElement(F3.a_2.t(1.0f, Float.MAX_VALUE), true)
        val titleStyle = O.Q2_2.t(composer).i
        b6.b(
            name, weight, 0L, 0L, null, Q0.z_2.n, null, 0L, null, null,
            0L, 2, false, 1, 0, null, titleStyle, composer,
            196608, 3120, 55260,
        )
        val status = server.status
        // A null status is passed as "unknown", and connected goes to j1_2.h unchanged.
        val statusLabel = status ?: "unknown"
        j1_2.h(statusLabel, connected, null, composer, 0)
        // Closes the header row opened by the second d0, before the optional lines are added to
        // the column.
        composer.q(true)
        val url = server.url
        // Each optional line sits between a Z call with its own key and a q(false) that runs
        // whether or not the line is emitted. This keeps every Z paired even for a null url,
        // command or error, or an empty tool list.
        composer.Z(1879720347)

        if (url != null) {
            y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, p3.f_2.b))
            val urlStyle = O.Q2_2.t(composer).l
            b6.b(
                url, null, O.Q2_2.r(composer).s, 0L, null,
                null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, urlStyle, composer, 0, 0, 65530,
            )
        }
        composer.q(false)
        val command = server.command
        composer.Z(1879727419)

        if (command != null) {
            y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, p3.f_2.b))
            val commandStyle = O.Q2_2.t(composer).l
            b6.b(
                command, null, O.Q2_2.r(composer).s, 0L, null,
                null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, commandStyle, composer, 0, 0, 65530,
            )
        }
        composer.q(false)
        composer.Z(1879734137)

        if (!server.tools.isEmpty()) {
            y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, 6f))
            // The tool count is the only element of the argument array, for example arrayOf(3) for
            // three tools. The spacer above this line uses 6f rather than p3.f_2.b.
            val toolsLabel = Z2.b_2.d0(2131755756, arrayOf<Any>(server.tools.size), composer)
            val toolsStyle = O.Q2_2.t(composer).o
            b6.b(
                toolsLabel, null, O.Q2_2.r(composer).s, 0L, null,
                null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, toolsStyle, composer, 0, 0, 65530,
            )
        }
        composer.q(false)
        val error = server.error
        composer.Z(1879746032)

        if (error != null) {
            y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, p3.f_2.b))
            val errorStyle = O.Q2_2.t(composer).l
            // The error line reads color slot .w, where the url, command and tools lines read .s.
            b6.b(
                error, null, O.Q2_2.r(composer).w, 0L, null,
                null, null, 0L, null, null, 0L, 0, false, 0, 0,
                null, errorStyle, composer, 0, 0, 65530,
            )
        }
        composer.q(false)
        y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(modifier, spacing))
        val buttonsPolicy = y.f0_2.b(
            y.m_2.g(p3.f_2.c), d0.b_2.q, composer, 6,
        )
        val buttonsHash = composer.P
        val buttonsLocals = composer.n()
        val buttonsMaterialized = d0.a_2.d(composer, modifier)

        if (!hasApplier) {
            R.d_2.N()
            throw NullPointerException()
        }
        composer.d0()

        if (composer.O) {
            composer.m(nodeConstructor)
        } else {
            composer.m0()
        }
        R.d_2.c0(setMeasurePolicy, composer, buttonsPolicy)
        R.d_2.c0(setLocals, composer, buttonsLocals)

        if (composer.O || composer.O() != buttonsHash) {
            T1.a_2.y(buttonsHash, composer, buttonsHash, setHash)
        }
        R.d_2.c0(setModifier, composer, buttonsMaterialized)

        // Exactly one of four buttons is emitted, checked in this order: auth when requiresAuth is
        // true and status equals "needs_auth"; else connect labelled P_2.f when there is no
        // session; else connect labelled P_2.g when connected; else reauth. Example: requiresAuth
        // false, hasSession true and connected false give reauthAction.
        if (requiresAuth && server.status == "needs_auth") {
            composer.Z(425414267)
            O.Q2_2.j(
                authAction, null, !isBusy, null, null, null, null,
                null, null, P_2.e, composer, 805306368, 506,
            )
            composer.q(false)
        } else if (!hasSession) {
            composer.Z(425660190)
            // The three non-auth branches pass false in the third slot and 510 as the last
            // argument. 510 differs from the 506 of the auth and remove calls only by the bit of
            // value 4, so isBusy never reaches these buttons.
            O.Q2_2.j(
                connectAction, null, false, null, null, null, null,
                null, null, P_2.f, composer, 805306368, 510,
            )
            composer.q(false)
        } else if (connected) {
            composer.Z(426168993)
            O.Q2_2.j(
                connectAction, null, false, null, null, null, null,
                null, null, P_2.g, composer, 805306368, 510,
            )
            composer.q(false)
        } else {
            composer.Z(426654236)
            O.Q2_2.j(
                reauthAction, null, false, null, null, null, null,
                null, null, P_2.h, composer, 805306368, 510,
            )
            composer.q(false)
        }
        composer.Z(-1925887561)

        // The remove button has its own keyed group and appears only when requiresAuth is true. It
        // is added beside whichever button was chosen above and receives !isBusy.
        if (requiresAuth) {
            O.Q2_2.j(
                removeAction, null, !isBusy, null, null,
                null, null, null, null, P_2.i, composer, 805306368, 506,
            )
        }
        composer.q(false)
        // These close the button row and then the outer column, in reverse order of opening.
        composer.q(true)
        composer.q(true)
        return q3.y_2.a
    }
}
