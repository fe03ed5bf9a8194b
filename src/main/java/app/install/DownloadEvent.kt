package app.install

/** What a model download reports while it runs. */
sealed interface DownloadEvent
