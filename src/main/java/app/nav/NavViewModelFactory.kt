package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Creates the [NavViewModel] that keeps the view model stores of the back stack entries. */
class NavViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = NavViewModel() as T
}
