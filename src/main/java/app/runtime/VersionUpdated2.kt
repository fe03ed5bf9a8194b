/*
 * An update event pairing the version moved from and moved to.
 */
package app.runtime

data class VersionUpdated2(
    val fromVersion: String,
    val toVersion: String
) : UpdateEvent {

    override fun toString(): String = "Updated(fromVersion=$fromVersion, toVersion=$toVersion)"
}
