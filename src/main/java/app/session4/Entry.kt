/*
 * A versioned catalog, encoded and decoded through the hand-written EntrySerializer.
 */
package app.session4

import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.serialization.Serializable

@Serializable(with = EntrySerializer::class)
data class Entry(
    val version: String,
    val catalog: ProviderCatalog,
)
