/*
 * Stores v2 forms by ID in memory; every read and write goes through one shared lock.
 */
package com.dalvaro.andcode.core.api

class OpenCodeV2FormRegistry {
    private val forms = HashMap<String, V2Form>()
    private val lock = Any()

    /**
     * Remembering a form whose ID is already stored replaces the earlier one.
     */
    fun remember(form: V2Form) = synchronized(lock) { forms[form.id] = form }

    fun get(id: String): V2Form? = synchronized(lock) { forms[id] }

    fun forget(id: String) {
        synchronized(lock) { forms.remove(id) }
    }
}
