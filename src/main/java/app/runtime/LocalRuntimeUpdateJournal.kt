/*
 * Serializable record of one update: old and new versions, candidate file names and a rollback
 * flag.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
data class LocalRuntimeUpdateJournal(
    val oldVersion: String,
    val newVersion: String,
    val candidateFileName: String,
    val candidateMetadataFileName: String,
    val hadRollback: Boolean
)

typealias RuntimeUpdateJournal = LocalRuntimeUpdateJournal
