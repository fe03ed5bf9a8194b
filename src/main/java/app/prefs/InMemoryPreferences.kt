package app.prefs

import android.content.SharedPreferences

/** Preferences kept only in memory, for when no stored preferences can be opened. */
class InMemoryPreferences : SharedPreferences {
    private val values = HashMap<String, Any?>()
    private val listeners = LinkedHashSet<SharedPreferences.OnSharedPreferenceChangeListener>()

    @Synchronized
    override fun getAll(): Map<String, *> = HashMap(values)

    @Synchronized
    override fun getString(key: String, defValue: String?): String? = if (key in values) values[key] as String? else defValue

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? = if (key in values) values[key] as Set<String>? else defValues

    @Synchronized
    override fun getInt(key: String, defValue: Int): Int = values[key] as Int? ?: defValue

    @Synchronized
    override fun getLong(key: String, defValue: Long): Long = values[key] as Long? ?: defValue

    @Synchronized
    override fun getFloat(key: String, defValue: Float): Float = values[key] as Float? ?: defValue

    @Synchronized
    override fun getBoolean(key: String, defValue: Boolean): Boolean = values[key] as Boolean? ?: defValue

    @Synchronized
    override fun contains(key: String): Boolean = key in values

    override fun edit(): SharedPreferences.Editor = Editor()

    @Synchronized
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.add(listener)
    }

    @Synchronized
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.remove(listener)
    }

    private inner class Editor : SharedPreferences.Editor {
        private val changes = LinkedHashMap<String, Any?>()
        private val removed = LinkedHashSet<String>()
        private var clear = false

        override fun putString(key: String, value: String?) = apply { changes[key] = value }
        override fun putStringSet(key: String, values: Set<String>?) = apply { changes[key] = values?.toSet() }
        override fun putInt(key: String, value: Int) = apply { changes[key] = value }
        override fun putLong(key: String, value: Long) = apply { changes[key] = value }
        override fun putFloat(key: String, value: Float) = apply { changes[key] = value }
        override fun putBoolean(key: String, value: Boolean) = apply { changes[key] = value }
        override fun remove(key: String) = apply { removed.add(key) }
        override fun clear() = apply { clear = true }

        override fun commit(): Boolean {
            val changed: List<String>
            val notify: List<SharedPreferences.OnSharedPreferenceChangeListener>
            synchronized(this@InMemoryPreferences) {
                if (clear) values.clear()
                removed.forEach { values.remove(it) }
                // A null value removes the key, as in stored preferences.
                changes.forEach { (key, value) -> if (value == null) values.remove(key) else values[key] = value }
                changed = (removed + changes.keys).toList()
                notify = listeners.toList()
            }
            changed.forEach { key -> notify.forEach { it.onSharedPreferenceChanged(this@InMemoryPreferences, key) } }
            return true
        }

        override fun apply() {
            commit()
        }
    }
}
