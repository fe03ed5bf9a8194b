/*
 * Runtime status naming an ABI that is reported as unsupported.
 */
package app.agent.status

data class UnsupportedAbi(val abi: String) : RuntimeStatus
