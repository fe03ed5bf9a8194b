/*
 * Suspends for the given milliseconds without blocking the thread, then closes the activity.
 */
package app.voice2

import com.dalvaro.andcode.feature.widget.QuickInputActivity
import kotlinx.coroutines.delay

suspend fun finishAfterDelay(delayMs: Long, activity: QuickInputActivity) {
    delay(delayMs)
    activity.finish()
}
