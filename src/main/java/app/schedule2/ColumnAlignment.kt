package app.schedule2

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R

/** The labels of the two [DisplayMode] choices in the schedule editor. */
object ColumnAlignment {
    val defaultLabel: @Composable () -> Unit = { Text(stringResource(R.string.schedule_permissions_ask)) }

    val alwaysLabel: @Composable () -> Unit = { Text(stringResource(R.string.schedule_permissions_always)) }
}
