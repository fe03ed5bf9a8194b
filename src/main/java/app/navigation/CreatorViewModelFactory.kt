/*
 * Creates each requested ViewModel by calling the supplied lambda; modelClass is ignored.
 */
package app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Fábrica mínima de [ViewModelProvider.Factory].
 */
class CreatorViewModelFactory(private val creator: () -> ViewModel) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Unchecked cast: the creator's result must already be a T.
        return creator.invoke() as T
    }
}
