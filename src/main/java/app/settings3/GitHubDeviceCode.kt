package app.settings3

import kotlinx.serialization.Serializable

/**
 * Response from GitHub's device-code endpoint.
 *
 * [intervalSeconds] is the wait between token polls and [expiresInSeconds] is how
 * long the [deviceCode] stays valid.
 */
@Serializable
data class GitHubDeviceCode(
    val deviceCode: String,
    val userCode: String,
    val verificationUri: String,
    val verificationUriComplete: String? = null,
    val intervalSeconds: Long = 5,
    val expiresInSeconds: Long = 900,
)
