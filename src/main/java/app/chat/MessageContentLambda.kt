/*
 * Draws one of seven pieces of text content, chosen by caseIndex. argument is used either as a
 * string resource number or as a plain number. Cases 1 and 3 draw only the resolved string. Cases
 * 2 and 4 emit a layout node from y.u_2.a and put that string inside it. Case 0 emits a node
 * holding an icon, the string and a second icon. Case 5 shows the number itself inside a node. Any
 * other index formats a fixed resource with the number. Strings are resolved through MessageSet,
 * text is drawn through b6.b, and both use the composer passed in.
 */
package app.chat

import O.J6
import O.K6
import O.b6

/** Composable content lambdas; [caseIndex] selects the content, [argument] is its string resource or number. */
class MessageContentLambda(val argument: Int, val caseIndex: Int) : Function2<Any?, Any?, Any?> {
    /**
     * The composer argument must be an R.q_2 and the flags a Number. Each case tests flags and 3.
     * Flags 2 gives 2, and if composer.E() is also true only composer.T() runs. Flags 3 or 0 give
     * 3 or 0, and the content is always drawn.
     */
    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    val companion = d0.n_2.b
                    // The node's modifier comes from a_2.k with 8f and 6f. Its measure policy
                    // comes from y.f0_2.b with y.m_2.g(4f) and alignment d0.b_2.r.
                    val rowModifier = androidx.compose.foundation.layout.a_2.k(companion, 8f, 6f)
                    val verticalAlignment = d0.b_2.r
                    val measurePolicy = y.f0_2.b(y.m_2.g(4f), verticalAlignment, composer, 54)
                    // The key hash and local map are read before the node is emitted, so the
                    // values applied below are the ones from before the emit.
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val modifier = d0.a_2.d(composer, rowModifier)
                    val nodeFactory = C0.j.b
                    // Emit the layout node, then apply its measure policy, locals, key hash and modifier.
                    if (composer.a !is R.e_2<*>) {
                        R.d_2.N()
                        throw NullPointerException()
                    }
                    composer.d0()
                    // When the composer's O property is true, the node is made from the factory
                    // C0.j.b; otherwise m0() is called instead.
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(C0.j.f, composer, measurePolicy)
                    R.d_2.c0(C0.j.e, composer, localMap)
                    val setCompositeKeyHash = C0.j.g
                    // The key hash is written when the O property is true, or when the value read
                    // by O() differs from it. An equal stored value skips the write.
                    if (composer.O || composer.O() != compositeKeyHash) {
                        T1.a_2.y(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    R.d_2.c0(C0.j.d, composer, modifier)
                    // The leading icon comes from F3.a_2.N() and the trailing one from F3.a_2.F().
                    // Both get size 14f through c_2.n, and their descriptions are resolved from
                    // two fixed resource numbers.
                    val leadingIcon = F3.a_2.N()
                    val leadingDescription = MessageSet.resolveString(2131755364, composer)
                    val iconSize = 14f
                    O.E2_2.b(
                        leadingIcon,
                        leadingDescription,
                        androidx.compose.foundation.layout.c_2.n(companion, iconSize),
                        0L,
                        composer,
                        384,
                        8,
                    )
                    // The middle text is resolved from argument and takes its style from n of the
                    // J6 read at K6.a. It passes 2, false and 1 where the plain text cases pass 0,
                    // false and 0, and uses 3120 and 55294 as its last flags.
                    b6.b(
                        MessageSet.resolveString(argument, composer),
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
                        2,
                        false,
                        1,
                        0,
                        null,
                        (composer.l(K6.a) as J6).n,
                        composer,
                        0,
                        3120,
                        55294,
                    )
                    O.E2_2.b(
                        F3.a_2.F(),
                        MessageSet.resolveString(2131755206, composer),
                        androidx.compose.foundation.layout.c_2.n(companion, iconSize),
                        0L,
                        composer,
                        384,
                        8,
                    )
                    // q(true) follows every emitted node. Cases 0, 2, 4 and 5 end with it; cases
                    // 1, 3 and the last case emit no node and do not call it.
                    composer.q(true)
                }
            }
            1 -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Case 1 draws only the resolved string, with the same parameters as case 3.
                    b6.b(
                        MessageSet.resolveString(argument, composer),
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
                        131070,
                    )
                }
            }
            2 -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Cases 2 and 4 are identical. The modifier wraps d0.n_2.b with c3.x1_2.O
                    // using c3.x1_2.K(composer), and the measure policy comes from y.u_2.a with
                    // y.m_2.c and d0.b_2.t.
                    val columnModifier = c3.x1_2.O(d0.n_2.b, c3.x1_2.K(composer))
                    val measurePolicy = y.u_2.a(y.m_2.c, d0.b_2.t, composer, 0)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val modifier = d0.a_2.d(composer, columnModifier)
                    val nodeFactory = C0.j.b
                    if (composer.a !is R.e_2<*>) {
                        R.d_2.N()
                        throw NullPointerException()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(C0.j.f, composer, measurePolicy)
                    R.d_2.c0(C0.j.e, composer, localMap)
                    val setCompositeKeyHash = C0.j.g
                    if (composer.O || composer.O() != compositeKeyHash) {
                        T1.a_2.y(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    R.d_2.c0(C0.j.d, composer, modifier)
                    // The node holds a single text resolved from argument.
                    b6.b(
                        MessageSet.resolveString(argument, composer),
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
                        131070,
                    )
                    composer.q(true)
                }
            }
            3 -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Identical to case 1.
                    b6.b(
                        MessageSet.resolveString(argument, composer),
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
                        131070,
                    )
                }
            }
            4 -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Identical to case 2, node setup included.
                    val columnModifier = c3.x1_2.O(d0.n_2.b, c3.x1_2.K(composer))
                    val measurePolicy = y.u_2.a(y.m_2.c, d0.b_2.t, composer, 0)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val modifier = d0.a_2.d(composer, columnModifier)
                    val nodeFactory = C0.j.b
                    if (composer.a !is R.e_2<*>) {
                        R.d_2.N()
                        throw NullPointerException()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(C0.j.f, composer, measurePolicy)
                    R.d_2.c0(C0.j.e, composer, localMap)
                    val setCompositeKeyHash = C0.j.g
                    if (composer.O || composer.O() != compositeKeyHash) {
                        T1.a_2.y(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    R.d_2.c0(C0.j.d, composer, modifier)
                    b6.b(
                        MessageSet.resolveString(argument, composer),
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
                        131070,
                    )
                    composer.q(true)
                }
            }
            5 -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    val alignment = d0.b_2.l
                    val companion = d0.n_2.b
                    // Case 5 builds its measure policy from y.q_2.e with alignment d0.b_2.l and
                    // false. Its modifier is d0.n_2.b with nothing added.
                    val measurePolicy = y.q_2.e(alignment, false)
                    val compositeKeyHash = composer.P
                    val localMap = composer.n()
                    val modifier = d0.a_2.d(composer, companion)
                    val nodeFactory = C0.j.b
                    if (composer.a !is R.e_2<*>) {
                        R.d_2.N()
                        throw NullPointerException()
                    }
                    composer.d0()
                    if (composer.O) {
                        composer.m(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    R.d_2.c0(C0.j.f, composer, measurePolicy)
                    R.d_2.c0(C0.j.e, composer, localMap)
                    val setCompositeKeyHash = C0.j.g
                    if (composer.O || composer.O() != compositeKeyHash) {
                        T1.a_2.y(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    R.d_2.c0(C0.j.d, composer, modifier)
                    // argument is shown as its decimal digits, not resolved as a resource. For
                    // example, 12 gives "12" and -3 gives "-3".
                    val text = argument.toString()
                    val style = (composer.l(K6.a) as J6).n
                    // Q0.z_2.n fills the sixth parameter, and the style is n of the J6 read at
                    // K6.a. The flags 196608 and 65502 differ from the 0 and 131070 used by the
                    // plain text cases.
                    b6.b(
                        text,
                        null,
                        0L,
                        0L,
                        null,
                        Q0.z_2.n,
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
                        style,
                        composer,
                        196608,
                        0,
                        65502,
                    )
                    composer.q(true)
                }
            }
            else -> {
                val composer = composerArg as R.q_2
                if (((flagsArg as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.T()
                } else {
                    // Formats the fixed resource with argument as its only format argument; for
                    // example, argument 4 passes the array [4].
                    b6.b(
                        MessageSet.resolveFormattedString(2131755483, arrayOf<Any>(argument), composer),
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
                        131070,
                    )
                }
            }
        }
        // Returns Unit whichever case ran.
        return Unit
    }
}
