package app.coroutines

import app.runtime.CacheEntry
import app.runtime.ConfigStore
import java.io.File

/**
 * Passes an entry's fields and the target file to the store's cache writer.
 */
class CacheWriter(
    val store: ConfigStore,
    val mode: Int
) {
    suspend operator fun invoke(trigger: CacheEntry, config: File, callback: (Any?) -> Unit) {
        // config goes second, between the entry's key and its name and size.
        store.writeCache(trigger.key, config, trigger.name, trigger.size, callback)
    }
}
