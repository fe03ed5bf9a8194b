package app.runtime

/** An agent runtime being downloaded or installed: which one, the version, the current step, and the share done (null while unknown). */
data class RuntimeInstallProgress(val name: String, val version: String, val detail: String, val progress: Float?)
