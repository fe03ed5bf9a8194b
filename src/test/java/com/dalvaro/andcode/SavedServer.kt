package com.dalvaro.andcode

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import com.dalvaro.andcode.data.connection.ConnectionProfile

/** Onboarding and the star prompt done, and [baseUrl] saved and selected as connection [id], as before MainActivity starts. */
fun AndCodeApplication.saveServer(id: String, name: String, baseUrl: String) {
    val profiles = listOf(ConnectionProfile(id, name, baseUrl))
    agentConfig.prefs.edit()
        .putString("connections", Json.encodeToString(ListSerializer(ConnectionProfile.serializer()), profiles))
        .putBoolean("onboarding_completed", true)
        .putBoolean("github_star_prompt_shown", true)
        .commit()
    val connections = connections()
    connections.profilesState.value = connections.loadProfiles()
    connections.select(id)
}
