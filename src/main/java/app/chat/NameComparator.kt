/*
 * Chooses the comparison by kind on every call. Favourite entries and models are lowercased with
 * Locale.ROOT, so the order does not depend on the device locale: "alpha" comes before "Beta". Any
 * other kind compares profile names exactly as given, so "Beta" comes before "alpha".
 */
package app.chat

import app.chat.FavoriteEntry
import com.dalvaro.andcode.core.api.OpenCodeModel
import java.util.Comparator
import com.dalvaro.andcode.data.connection.ConnectionProfile as Backend
import java.util.Locale

// Orders favorites and models case-insensitively by name, backends by name.
class NameComparator(private val kind: Int) : Comparator<Any> {
    /**
     * Both arguments must be of the type for this kind; otherwise the cast throws.
     */
    override fun compare(o1: Any, o2: Any): Int = when (kind) {
        KIND_ENTRY -> {
            val cp1 = (o1 as FavoriteEntry).model.name
            val locale = Locale.ROOT
            val cp2 = cp1.lowercase(locale)
            val cp3 = (o2 as FavoriteEntry).model.name.lowercase(locale)
            cp2.compareTo(cp3)
        }
        KIND_MODEL -> {
            val cp1 = (o1 as OpenCodeModel).name
            val locale = Locale.ROOT
            val cp2 = cp1.lowercase(locale)
            val cp3 = (o2 as OpenCodeModel).name.lowercase(locale)
            cp2.compareTo(cp3)
        }
        else -> compareValues((o1 as Backend).name, (o2 as Backend).name)
    }
    companion object {
        private const val KIND_MODEL: Int = 1
        private const val KIND_ENTRY: Int = 0
    }
}
