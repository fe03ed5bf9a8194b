/*
 * UpdateCheckState case carrying the current version string and a release.
 */
package app.runtime

data class UpdateAvailable(
  val currentVersion: String,
  val release: LocalRuntimeRelease,
) : UpdateCheckState
