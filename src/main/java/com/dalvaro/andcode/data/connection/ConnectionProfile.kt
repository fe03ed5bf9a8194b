package com.dalvaro.andcode.data.connection

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A saved OpenCode server. Stored as JSON under its serial name, so the name must not change.
 * A blank [username] means the default "opencode"; [allowInsecureLan] permits plain HTTP on a
 * local network, and [pinSha256] pins the server certificate when set.
 */
@Serializable
@SerialName("com.example.andcode.data.connection.ConnectionProfile")
data class ConnectionProfile(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val baseUrl: String,
    val username: String = "opencode",
    val password: String? = null,
    val allowInsecureLan: Boolean = false,
    val pinSha256: String? = null,
)
