/*
 * Function reference to SystemClock.elapsedRealtime, which gives milliseconds since boot,
 * including deep sleep.
 */
package app.runtime

import android.os.SystemClock

val ElapsedRealtimeClock = (SystemClock::elapsedRealtime)
