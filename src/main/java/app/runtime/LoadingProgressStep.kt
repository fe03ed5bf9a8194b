/*
 * Maps a 0–1 progress fraction into a narrow band of overall startup progress, paired with a
 * status message.
 */
package app.runtime
import com.dalvaro.andcode.R

internal class LoadingProgressStep(
  private val callback: (Float, String) -> Unit,
  private val resources: McpConfigWriter,
  private val variant: Int,
) : (Float) -> Unit {
  override fun invoke(fraction: Float) {
    // Variant 0 spans 0.90–0.93 and the others span 0.94–0.98, so a fraction of 0.5 gives 0.915 or
    // 0.96.
    when (variant) {
      0 -> callback((fraction * 0.03f) + 0.9f, resources.context.getString(R.string.startup_started_task_server))
      else -> callback((fraction * 0.04f) + 0.94f, resources.context.getString(R.string.startup_waiting_task_server))
    }
  }
}
