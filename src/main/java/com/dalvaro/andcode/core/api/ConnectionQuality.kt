/*
 * Connection measurements whose defaults describe a disconnected link with zero latency and
 * throughput.
 */
package com.dalvaro.andcode.core.api

data class ConnectionQuality(
    val latencyMs: Long = 0,
    val tokensPerSecond: Double = 0.0,
    val status: ConnectionStatus = ConnectionStatus.DISCONNECTED,
)
