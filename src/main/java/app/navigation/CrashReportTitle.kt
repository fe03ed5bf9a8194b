package app.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalvaro.andcode.R

/** Title of the dialog that shows the report of the crash that ended the previous run. */
@Composable
fun CrashReportTitle() {
    Text(stringResource(R.string.crash_report_title))
}
