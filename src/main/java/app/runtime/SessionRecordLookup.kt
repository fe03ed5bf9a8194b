/*
 * Archives one stored session record by ID. It returns null if the record is absent and returns
 * the record unchanged if it is already archived.
 */
package app.runtime

class SessionRecordLookup(private val owner: AntigravityBackend, private val sessionId: String) {
    // Marks the stored record as archived once and persists the change.
    fun run(): SessionRecord? {
        val manager = owner.store
        val records = manager.records
        val record: SessionRecord
        synchronized(records) {
            val existing = manager.records[sessionId] ?: return null
            if (existing.archived) {
                return existing
            }
            record = existing.copy(archived = true)
            manager.records[sessionId] = record
        }
        // Saving happens outside the lock, and the early returns skip it, so only a real change is
        // persisted.
        manager.saveRecords()
        return record
    }
}
