/*
 * Carries a part id with its files as one PartAvailability case.
 */
package app.chat

data class Unavailable(
  override val partId: String,
  override val files: List<Any?>,
) : PartAvailability
