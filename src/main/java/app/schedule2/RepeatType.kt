package app.schedule2

/** How often a schedule runs; all but [ONCE] and [CUSTOM] are cron expressions at one time. */
enum class RepeatType {
    ONCE,
    DAILY,
    WEEKLY,
    MONTHLY,
    CUSTOM,
}
