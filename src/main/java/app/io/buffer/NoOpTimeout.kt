/*
 * Okio Timeout that ignores every timeout and deadline setting and whose check never throws.
 */
package app.io.buffer

import java.util.concurrent.TimeUnit
import okio.Timeout

class NoOpTimeout : Timeout() {
    override fun timeout(duration: Long, unit: TimeUnit): Timeout = this

    override fun deadlineNanoTime(deadlineNanoTime: Long): Timeout = this

    override fun throwIfReached() = Unit
}
