/*
 * Removes a named rule from the store's config file. It rewrites the file only when the name was
 * present and returns whether it was.
 */
package app.runtime

private suspend fun removeAlwaysRule(owner: AntigravityBackend, name: String): Boolean {
    val location = owner.store.location ?: return false
    val rules = ConfigFileReader.read(location).toMutableMap()
    val removed = rules.remove(name) != null
    if (removed) {
        ConfigFileReader.write(location, rules)
    }
    return removed
}
