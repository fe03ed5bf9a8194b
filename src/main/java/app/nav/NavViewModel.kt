/*
 * Keeps ViewModelStores under string keys in insertion order for as long as this ViewModel lives.
 * When the ViewModel is cleared, every held store is cleared and the map is emptied, and toString
 * lists the keys currently held.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore

class NavViewModel : ViewModel() {
    companion object {
        val factory = NavViewModelFactory()
    }

    val stores = LinkedHashMap<String, ViewModelStore>()

    /**
     * Each store is cleared before the map drops its references, so the ViewModels inside each
     * store get cleared too.
     */
    override fun onCleared() {
        stores.values.forEach { store ->
            store.clear()
        }
        stores.clear()
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("NavControllerViewModel{")
        sb.append(Integer.toHexString(System.identityHashCode(this)))
        sb.append("} ViewModelStores (")
        // Keys come out in insertion order with ", " between them; keys "a" and "b" give "...}
        // ViewModelStores (a, b)".
        val each = stores.keys.iterator()
        while (each.hasNext()) {
            sb.append(each.next())
            if (each.hasNext()) {
                sb.append(", ")
            }
        }
        sb.append(')')
        return sb.toString()
    }
}
