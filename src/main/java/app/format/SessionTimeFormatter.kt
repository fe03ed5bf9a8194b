package app.format

import android.content.Context
import android.text.format.DateUtils

/** A session's time as the drawer shows it, relative to now ("5 min. ago"). */
class SessionTimeFormatter(private val context: Context, val kind: Int) : (Long) -> String {
    override fun invoke(time: Long): String =
        DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
