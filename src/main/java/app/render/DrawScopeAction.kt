package app.render

import k0.t_2
import kotlin.jvm.internal.Lambda

/**
 * kind 0 draws nothing and any other kind fills the scope with t_2.f; the two shared instances
 * cover both cases.
 */
public class DrawScopeAction(arity: Int, private val kind: Int) : Lambda<Unit>(arity), (m0.d_2) -> Unit {

    public companion object {
        @JvmField public val EMPTY_ACTION: DrawScopeAction = DrawScopeAction(1, 0)
        @JvmField public val DRAW_ACTION: DrawScopeAction = DrawScopeAction(1, 1)
    }

    override fun invoke(scope: m0.d_2) {
        when (kind) {
            0 -> {
                // Draws nothing
            }
            // Fills the scope with colour t_2.f, all other arguments left at their defaults (mask 126)
            else -> m0.d_2.x0(scope, t_2.f, 0L, 0L, 0.0f, 126)
        }
    }

}
