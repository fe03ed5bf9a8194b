package app.install

/**
 * A download is in flight. [fraction] is null when the archive size is unknown.
 *
 * @param fraction The download progress as a fraction in `[0, 1]`, or null if the
 *   total size is unknown.
 */
data class Downloading(val fraction: Float?) : VoskModelState
