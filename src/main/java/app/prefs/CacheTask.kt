package app.prefs

import android.content.SharedPreferences
import app.store.PrefsStore

/**
 * One step of opening encrypted preferences, run under the [PrefsStore] lock: open a file and keep
 * it, keep the stand-in for a name that cannot be opened, or drop what is kept together with the
 * master key (nothing kept can be read without it).
 */
class CacheTask private constructor(private val step: () -> Any?) : () -> Any? {
    constructor(open: PrefsAction, store: PrefsStore) : this({ (open.invoke() as SharedPreferences).also { store.entries[open.name] = it } })

    constructor(store: PrefsStore, deleteMasterKey: () -> Any?) : this({ store.entries.clear(); deleteMasterKey() })

    constructor(store: PrefsStore, name: String) : this({ store.factory(name).also { store.entries[name] = it } })

    override fun invoke(): Any? = step()
}
