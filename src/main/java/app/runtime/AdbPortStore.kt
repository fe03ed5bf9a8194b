package app.runtime

import serialization.connection.AgentConfig

/** Remembers the wireless-debugging port adb connected on (pref `adb_connection_port`). */
fun AgentConfig.register(port: Int) {
    sharedPreferences.edit().putInt("adb_connection_port", port).apply()
}

fun AgentConfig.record(port: Int) = register(port)

fun AgentConfig.findPort(): Int? = savedPort()
