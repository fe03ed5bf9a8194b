/*
 * Shows a label and a slider that both read and write one shared MutableFloatState, with the
 * range, step count and label format picked by variant.
 */
package app.settings3

import com.dalvaro.andcode.R
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.res.pluralStringResource

class StatusIconContent(
    private val variant: Int,
    private val size: MutableFloatState,
) {
    @Composable
    operator fun invoke() {
        Column {
            when (variant) {
                // Nine steps over 12..22 give 11 stops, one per whole sp.
                0 -> { Text("${size.floatValue.toInt()}sp"); Slider(size.floatValue, { size.floatValue = it }, valueRange = 12f..22f, steps = 9) }
                1 -> { Text("${size.floatValue.toInt()}sp"); Slider(size.floatValue, { size.floatValue = it }, valueRange = 10f..20f, steps = 9) }
                // 178 steps over 1..180 give a stop at every integer, and the truncated value
                // picks the plural form.
                2 -> { val n = size.floatValue.toInt(); Text(pluralStringResource(R.plurals.s3r_details_count, n, n)); Slider(size.floatValue, { size.floatValue = it }, valueRange = 1f..180f, steps = 178) }
                else -> { Text(size.floatValue.toInt().toString()); Slider(size.floatValue, { size.floatValue = it }, valueRange = 5f..500f, steps = 98) }
            }
        }
    }
}
