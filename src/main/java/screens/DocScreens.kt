package screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.settings3.AssetConfig
import app.settings3.LoadAssetTask
import app.settings3.LoadedLines
import com.dalvaro.andcode.R

/** Title of a bundled legal document. */
@Composable
fun docTitle(doc: AssetConfig): String = stringResource(
    when (doc) {
        AssetConfig.PRIVACY_POLICY -> R.string.legal_privacy_policy
        AssetConfig.TERMS_OF_USE -> R.string.legal_terms_of_use
        AssetConfig.THIRD_PARTY_SERVICES -> R.string.legal_third_party_services
        AssetConfig.OSS_LICENSES -> R.string.legal_open_source_licenses
        AssetConfig.NOTICE_AGGREGATE -> R.string.legal_notice
        AssetConfig.TRADEMARKS -> R.string.legal_trademarks
        AssetConfig.AUTH_DATA_FLOW -> R.string.legal_auth_data_flow
    },
)

/** The list of legal documents; picking one calls [onSelect]. */
@Composable
fun DocListScreen(onSelect: (AssetConfig) -> Unit, onBack: () -> Unit) {
    BackScaffold(stringResource(R.string.legal_title), onBack) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            items(AssetConfig.all) { doc ->
                ListItem(headlineContent = { Text(docTitle(doc)) }, modifier = Modifier.clickable { onSelect(doc) })
            }
        }
    }
}

/** The text of [doc], read from the app's assets in the language of the device where one exists. */
@Composable
fun DocScreen(doc: AssetConfig, onBack: () -> Unit) {
    val context = LocalContext.current
    val language = LocalConfiguration.current.locales[0].language
    val content by produceState<Any?>(null, doc, language) { LoadAssetTask(context, doc, language).run(this) }
    BackScaffold(docTitle(doc), onBack) { padding ->
        when (val loaded = content) {
            null -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            is LoadedLines -> LazyColumn(Modifier.padding(padding).padding(horizontal = 16.dp)) {
                items(loaded.lines) { line -> Text(line, style = MaterialTheme.typography.bodyMedium) }
            }
            else -> Text(stringResource(R.string.legal_unavailable), Modifier.padding(padding).padding(16.dp))
        }
    }
}
