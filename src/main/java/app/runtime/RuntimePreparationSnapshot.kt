/*
 * Pairs runtime metadata with a free-space byte count.
 */
package app.runtime

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata

internal data class RuntimePreparationSnapshot(
    val metadata: LocalRuntimeMetadata,
    val freeBytes: Long,
)
