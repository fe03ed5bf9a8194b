package schedule

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** The JSON form of the stored schedule and run lists. */
object ScheduleSerializers {
    /** Defaults are written too: a time taken as the default would otherwise be read back as the time of loading. */
    val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun parseSchedules(raw: String): List<Schedule> = json.decodeFromString(ListSerializer(Schedule.serializer()), raw)

    fun parseRuns(raw: String): List<ScheduleRun> = json.decodeFromString(ListSerializer(ScheduleRun.serializer()), raw)
}
