/*
 * Groups a list of messages with a list of events as one module-internal value.
 */
package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage

internal data class SettledTools(
  val messages: List<OpenCodeMessage>,
  val events: List<OpenCodeEvent>,
)
