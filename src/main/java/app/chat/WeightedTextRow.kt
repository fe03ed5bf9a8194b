package app.chat

import O.D0_2
import O.E2_2
import O.K6
import O.b6
import Q0.z_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import k0.t_2
import q0.f_2

/**
 * A single step row. The current step gets a bold label and an accent-coloured detail, and other
 * steps are dimmed by alpha.
 */
@Composable
private fun WeightedTextRow(
    icon: f_2,
    tint: Color,
    currentStep: Boolean,
    alpha: Float,
    label: String,
    detail: String?
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null description leaves the icon unnamed for accessibility; the label carries the
        // meaning.
        E2_2.b(icon, null, Modifier.size(20.dp), tint)
        // Takes the width left after the icon, so long text is cut with an ellipsis rather than
        // pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            b6.b(
                label,
                color = t_2.b(D0_2.a.current.q, alpha),
                fontWeight = if (currentStep) z_2.n else z_2.m,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = K6.a.current.k
            )
            // A null or blank detail drops both the line and its 2dp spacer.
            if (!detail.isNullOrBlank()) {
                Spacer(Modifier.size(2.dp))
                b6.b(
                    detail,
                    color = if (currentStep) D0_2.a.current.a else t_2.b(D0_2.a.current.s, alpha),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = K6.a.current.o
                )
            }
        }
    }
}
