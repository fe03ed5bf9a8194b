/*
 * Builds the body of a sign-in sheet as a Compose content lambda that runs in a ColumnScope: a
 * title, a stack of settings cards, an optional error card and a full-width button. The
 * constructor values feed the cards and the button, and the error card appears only when
 * errorMessage is non-null. The button's click handler is an EmitEventAction built from account,
 * token and onDismiss. It is held in remember, so a new handler is made only when one of those
 * three values changes.
 */
package app.settings3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.chat.StringRes
import app.dispatch.ProcessUtils

class AuthSheetContent(
    val errorMessage: String?,
    val account: ProcessUtils,
    val token: String,
    val onDismiss: () -> Unit,
    val login: String,
    val displayName: String,
    val headerColor: Long,
    val bodyColor: Long,
    val buttonColor: Long,
    val statusColor: Long,
    val statusTextColor: Long,
) : Function3<ColumnScope, Composer?, Int, Unit> {
    override fun invoke(
        columnScope: ColumnScope,
        composer: Composer?,
        changed: Int,
    ) {
        // The passed columnScope is not used; this column adds its own 20 dp side padding and 12
        // dp spacing between children.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = StringRes.resolve(R.string.github_title),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            AppHelpers.SettingsCard(composable = app.settings3.ComposableLambda3())
            AppHelpers.SettingsCard(composable = app.settings3.ComposableLambda3(login, displayName, 1))
            AppHelpers.SettingsCard(
                composable = app.settings3.StorageUsageSection(headerColor, bodyColor, buttonColor),
            )
            AppHelpers.SettingsCard(composable = app.settings3.AccountStatsContent(statusColor, statusTextColor))
            // With a null errorMessage no error card is added, so the button follows the fourth
            // settings card directly.
            if (errorMessage != null) {
                AppHelpers.SettingsCard(composable = app.chat.ComposableLambda2(errorMessage, 9))
            }
            Button(
                onClick = remember(account, token, onDismiss) {
                    app.settings3.EmitEventAction(
                        account,
                        token,
                        onDismiss,
                        0,
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                content = app.settings3.SettingsComposables.buttonLabel,
            )
            // The 24 dp spacer leaves room below the button at the end of the sheet.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
