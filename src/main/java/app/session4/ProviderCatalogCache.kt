package app.session4

import android.content.SharedPreferences
import com.dalvaro.andcode.core.api.ProviderCatalog
import kotlinx.serialization.json.Json

/**
 * The provider catalog last read from each connection, with the server version it came from, so
 * a connection's providers show before the server answers again.
 */
class ProviderCatalogCache(private val prefs: SharedPreferences) {
    private val json = Json { ignoreUnknownKeys = true }

    /** Null when nothing is stored for the connection or the stored entry is unreadable. */
    fun getProviderById(id: String): Entry? = prefs.getString(KEY_PREFIX + id, null)?.let { raw ->
        runCatching { json.decodeFromString(EntrySerializer, raw) }.getOrNull()
    }

    /** True unless the same version and catalog are stored already. */
    fun shouldStoreCatalog(id: String, version: String, catalog: ProviderCatalog): Boolean =
        getProviderById(id) != Entry(version, catalog)

    fun storeCatalog(id: String, version: String, catalog: ProviderCatalog) {
        prefs.edit().putString(KEY_PREFIX + id, json.encodeToString(EntrySerializer, Entry(version, catalog))).apply()
    }

    private companion object {
        const val KEY_PREFIX = "provider_catalog_cache_"
    }
}
