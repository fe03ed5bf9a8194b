/*
 * Opens a server-sent event stream with a GET request whose read timeout is turned off. It reads
 * the stream on the IO dispatcher and suspends until the producer closes, then stops both the call
 * and the reader.
 */
package com.dalvaro.andcode.core.api

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

internal class OpenCodeApiClientSingleEventStream1(
    private val client: OpenCodeApiClient,
    private val path: String,
) {
    suspend operator fun invoke(scope: ProducerScope<OpenCodeEvent>) {
        // Event streams stay open indefinitely, so the read timeout is disabled for this call
        val call = client.httpClient
            .newBuilder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
            .newCall(
                client.requestBuilder(path)
                    .header("Accept", "text/event-stream")
                    .header("Cache-Control", "no-cache")
                    .get()
                    .build(),
            )
        // The reader is launched as a child of the producer scope, so it runs while this function
        // waits in awaitClose below.
        val readerJob = scope.launch(Dispatchers.IO) {
            OpenCodeApiClientSingleEventStreamReader(call, scope, client).invoke(this)
        }
        // awaitClose suspends until the channel is closed or the collector cancels. Cancelling the
        // call makes a read that is blocked on the socket fail.
        scope.awaitClose {
            call.cancel()
            readerJob.cancel()
        }
    }
}
