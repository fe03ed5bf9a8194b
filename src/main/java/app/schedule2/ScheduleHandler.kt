package app.schedule2

import android.os.SystemClock

/** Shared state of one run being watched. */
class ScheduleHandler {
    /** [SystemClock.elapsedRealtime] of the last event of the run's session or its children. */
    @Volatile
    var lastEventAt: Long = SystemClock.elapsedRealtime()
}
