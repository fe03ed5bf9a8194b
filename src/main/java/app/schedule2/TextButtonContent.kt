package app.schedule2

import O.D0_2
import O.b6
import Q0.z_2
import androidx.compose.runtime.Composable
import app.chat.StringRes

/**
 * Eight fixed variants chosen by index, and every index above 6 takes the else branch.
 */
class TextButtonContent private constructor(private val index: Int) {
    @Composable
    operator fun invoke(scope: y.h0_2) {
        // Indices 0 and 3 render identical text, as do 1 and 4.
        when (index) {
            0 -> b6.b(StringRes.stringResource(2131756088))
            1 -> b6.b(StringRes.stringResource(2131756040))
            2 -> b6.b(StringRes.stringResource(2131756088), fontWeight = z_2.n)
            3 -> b6.b(StringRes.stringResource(2131756088))
            4 -> b6.b(StringRes.stringResource(2131756040))
            5 -> b6.b(StringRes.stringResource(2131755438), color = D0_2.a.current.w)
            6 -> b6.b(StringRes.stringResource(2131755173))
            else -> b6.b(StringRes.stringResource(2131756058), color = D0_2.a.current.z, fontWeight = z_2.n)
        }
    }

    /**
     * The constructor is private, so these eight are the only instances.
     */
    companion object {
        val FIRST_VARIANT: TextButtonContent = TextButtonContent(0)
        val SECOND_VARIANT: TextButtonContent = TextButtonContent(1)
        val THIRD_VARIANT: TextButtonContent = TextButtonContent(2)
        val FOURTH_VARIANT: TextButtonContent = TextButtonContent(3)
        val FIFTH_VARIANT: TextButtonContent = TextButtonContent(4)
        val SIXTH_VARIANT: TextButtonContent = TextButtonContent(5)
        val SEVENTH_VARIANT: TextButtonContent = TextButtonContent(6)
        val EIGHTH_VARIANT: TextButtonContent = TextButtonContent(7)
    }
}
