/*
 * Lists items for an item's target id through the driver found by its driverKey.
 */
package app.coroutines

import app.drivers.IdaDriver
import app.navigation.ItemRef
import com.dalvaro.andcode.AndCodeApplication

class ItemListFetcher(val application: AndCodeApplication) {
    suspend operator fun invoke(item: ItemRef): List<*>? {
        // When no driver matches the key, the result is null rather than an error.
        val ida: IdaDriver = application.drivers().find(item.driverKey) ?: return null
        return ida.listItems(item.target.getId())
    }
}
