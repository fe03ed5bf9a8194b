/*
 * Value-equality key pairing an ImageVector with int config flags; toString prints
 * ImageVectorEntry.
 */
package app.cache

import androidx.compose.ui.graphics.vector.ImageVector

data class ImageVectorCacheKey(
  val imageVector: ImageVector,
  val configFlags: Int
) {
  override fun toString(): String = "ImageVectorEntry(imageVector=$imageVector, configFlags=$configFlags)"
}
