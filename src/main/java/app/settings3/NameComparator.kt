/*
 * Orders Files, OpenCodeModels or OpenCodeProviders by name, with kind picking the type: 0 for
 * files, compared case-sensitively; 1 for models and any other value for providers, both
 * lowercased with Locale.ROOT. Arguments of the wrong type throw ClassCastException. For example,
 * "Beta" sorts before "alpha" as files, but after it as models.
 */
package app.settings3

import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider
import java.io.File
import java.util.Comparator
import java.util.Locale

class NameComparator(
    private val kind: Int,
) : Comparator<Any> {
    override fun compare(
        left: Any,
        right: Any,
    ): Int =
        when (kind) {
            0 -> (left as File).name.compareTo((right as File).name)
            1 -> (left as OpenCodeModel).name.lowercase(Locale.ROOT).compareTo((right as OpenCodeModel).name.lowercase(Locale.ROOT))
            else -> (left as OpenCodeProvider).name.lowercase(Locale.ROOT).compareTo((right as OpenCodeProvider).name.lowercase(Locale.ROOT))
        }
}
