/*
 * Supplies four fixed text labels as composable content lambdas. Each shared instance in the
 * companion carries a variant number. On each call, invoke draws a single Text from that variant's
 * string resource or skips the group.
 */
package app.voice

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource

/**
 * Variants 0, 1 and 2 have their own resources, and any other value falls to the last one; the
 * second argument must be a Composer and the third a Number or the casts fail.
 */
class ButtonLabelComposable(@JvmField val variant: Int) : (Any?, Any?, Any?) -> Any? {
    companion object {
        @JvmField
        val textButton = ButtonLabelComposable(0)

        @JvmField
        val filledTonalButton = ButtonLabelComposable(1)

        @JvmField
        val button = ButtonLabelComposable(2)

        @JvmField
        val buttonAlt = ButtonLabelComposable(3)
    }

    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any {
        val composer = o1 as Composer
        val mask = (o2 as Number).toInt()
        when (variant) {
            // Skips only when the composer is skipping and the mask has bit 16 set with bit 1
            // clear: mask 16 gives 16 and may skip, while mask 17 or 0 always draws.
            0 -> if ((mask and 17) != 16 || !composer.skipping) {
                Text(stringResource(2131755929, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()

            1 -> if ((mask and 17) != 16 || !composer.skipping) {
                Text(stringResource(2131755109, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()

            2 -> if ((mask and 17) != 16 || !composer.skipping) {
                Text(stringResource(2131755110, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()

            else -> if ((mask and 17) != 16 || !composer.skipping) {
                Text(stringResource(2131756357, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            } else composer.skipToGroupEnd()
        }
        return Unit
    }
}
