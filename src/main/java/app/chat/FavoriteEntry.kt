/*
 * Pairs a provider and a model so that both ids together identify a favorite.
 */
package app.chat

import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider

internal data class FavoriteEntry(
    val provider: OpenCodeProvider,
    val model: OpenCodeModel,
)
