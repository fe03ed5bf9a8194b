package app.runtime

/** The result of the last check for a newer OpenCode: [UpdateAvailable] or [UpToDate]. */
interface UpdateCheckState
