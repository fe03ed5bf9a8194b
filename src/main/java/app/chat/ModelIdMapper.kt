/*
 * Builds key functions for one provider's models; the different prefixes keep item keys and
 * visibility keys apart for the same model.
 */
package app.chat

import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider

internal fun modelItemKey(provider: OpenCodeProvider): (OpenCodeModel) -> String =
    { "model-${provider.id}-${it.id}" }

internal fun modelVisibilityKey(provider: OpenCodeProvider): (OpenCodeModel) -> String =
    { "vis-${provider.id}-${it.id}" }
