package app.settings3

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class ButtonLabelContent(
    private val kind: Int,
) {

    // kind 0 is the label of an OutlinedButton, every other kind the label of a Button.
    @Composable
    operator fun invoke(scope: RowScope) {
        if (kind == 0) {
            Text(stringResource(2131756378))
        } else {
            Text(stringResource(2131755424))
        }
    }

    companion object {
        val outlinedLabel = ButtonLabelContent(0)
        val buttonLabel = ButtonLabelContent(1)
    }
}
