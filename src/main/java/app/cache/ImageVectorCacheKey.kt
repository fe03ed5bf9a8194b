package app.cache

import q0.f_2

/**
 * Data-class equality uses both fields, so a different configFlags gives another key.
 */
data class ImageVectorCacheKey(
  val imageVector: f_2,
  val configFlags: Int
) {
  override fun toString(): String = "ImageVectorEntry(imageVector=$imageVector, configFlags=$configFlags)"
}
