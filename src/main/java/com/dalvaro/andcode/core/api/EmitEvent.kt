/*
 * Sends an event to the producer's channel, suspending until it is accepted.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.channels.ProducerScope

internal suspend fun emitEvent(scope: ProducerScope<OpenCodeEvent>, event: OpenCodeEvent) {
    scope.send(event)
}
