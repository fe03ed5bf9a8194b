package app.install

/** Download progress for one model. [total] is null when unknown. */
data class DownloadProgress(val bytes: Long, val total: Long?) : DownloadEvent {
    /**
     * Prints the values under the Downloading name, not DownloadProgress.
     */
    override fun toString(): String = "Downloading(bytes=$bytes, total=$total)"
}
