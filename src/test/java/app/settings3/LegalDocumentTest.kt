/*
 * Loads each entry of AssetConfig.all through AssetTextLoader in "en" and "ja" from the app's
 * bundled assets. A document without a localizedPath must give identical text in both languages;
 * one with a localizedPath must give different text. Two spot checks pin the Japanese
 * privacy-policy heading and the Apache License text in the open-source licence list.
 */
package app.settings3

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 40: every legal document is bundled, in Japanese where a translation exists. */
@RunWith(RobolectricTestRunner::class)
class LegalDocumentTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun everyDocumentLoadsInBothLanguages() {
        for (document in AssetConfig.all) {
            val english = AssetTextLoader(context, document, "en").load()
            val japanese = AssetTextLoader(context, document, "ja").load()
            // The document's name is the failure message, so a blank document is named in the
            // report.
            assertTrue(document.name, english.isNotBlank())
            // Without a localized path, "ja" falls back to the English text.
            if (document.localizedPath == null) assertEquals(english, japanese) else assertTrue(japanese != english)
        }
        assertTrue(AssetTextLoader(context, AssetConfig.PRIVACY_POLICY, "ja").load().startsWith("# プライバシーポリシー"))
        assertTrue(AssetTextLoader(context, AssetConfig.OSS_LICENSES, "en").load().contains("Apache License"))
    }
}
