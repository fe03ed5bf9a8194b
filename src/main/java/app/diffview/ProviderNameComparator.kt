/*
 * Orders providers by name regardless of case, lowering each name with Locale.ROOT before
 * comparing them.
 */
package app.diffview

import com.dalvaro.andcode.core.api.OpenCodeProvider
import java.util.Comparator
import java.util.Locale

class ProviderNameComparator : Comparator<OpenCodeProvider> {
    override fun compare(a: OpenCodeProvider, b: OpenCodeProvider): Int {
        return compareValues(
            a.name.lowercase(Locale.ROOT),
            b.name.lowercase(Locale.ROOT)
        )
    }
}
