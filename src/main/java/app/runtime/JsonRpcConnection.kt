/*
 * Speaks newline-delimited JSON-RPC 2.0, writing one serialized object per line to the output
 * stream and reading incoming lines that the caller passes to handleLine. Each sendRequest
 * registers a deferred under a fresh numeric id. It then suspends until handleLine matches a
 * response carrying that id, or until failPendingRequests fails every waiting caller. Incoming
 * messages with both a method and an id go to onRequest, those with only a method go to
 * onNotification, and the rest are treated as responses.
 */
package app.runtime

import app.rpc.RpcException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class JsonRpcConnection(
    private val output: OutputStream,
    private val onNotification: (String, JsonElement?) -> Unit,
    private val onRequest: (JsonElement, String, JsonElement?) -> Unit,
) {
    // Lines that cannot be parsed as JSON objects are handed here.
    private val onError: (Throwable) -> Unit = { }
    /**
     * Serializes whole writes so lines from concurrent senders never interleave on the stream.
     */
    private val writeMutex = Mutex()
    private val json = Json { ignoreUnknownKeys = true }
    private val nextId = AtomicLong(1)
    /**
     * Maps request ids to the deferreds their senders await, and sendRequest removes its entry
     * when it returns or throws.
     */
    private val pendingRequests = ConcurrentHashMap<Long, CompletableDeferred<JsonObject>>()

    suspend fun sendRequest(params: JsonElement?, method: String): JsonObject {
        val id = nextId.getAndIncrement()
        val deferred = CompletableDeferred<JsonObject>()
        // Registered before writing, so a response that arrives right after the write still finds
        // its deferred.
        pendingRequests[id] = deferred
        try {
            writeMessage(
                buildJsonObject {
                    put("jsonrpc", "2.0")
                    put("id", id)
                    put("method", method)
                    put("params", params ?: JsonObject(emptyMap()))
                },
            )
            return deferred.await()
        } finally {
            // Runs on success, error or cancellation, so ids of finished requests don't
            // accumulate.
            pendingRequests.remove(id)
        }
    }

    suspend fun sendResponse(id: JsonElement, result: JsonObject) {
        writeMessage(
            buildJsonObject {
                put("jsonrpc", "2.0")
                put("id", id)
                put("result", result)
            },
        )
    }

    suspend fun sendMethodNotFound(id: JsonElement, message: String) {
        writeMessage(
            buildJsonObject {
                put("jsonrpc", "2.0")
                put("id", id)
                putJsonObject("error") {
                    put("code", -32601L)
                    put("message", message)
                }
            },
        )
    }

    private suspend fun writeMessage(message: JsonObject) {
        // Encoding happens outside the lock, and only the write and flush are serialized.
        val bytes = (json.encodeToString(JsonObject.serializer(), message) + "\n").toByteArray(Charsets.UTF_8)
        writeMutex.withLock {
            output.write(bytes)
            output.flush()
        }
    }

    /**
     * Completing each deferred exceptionally makes its suspended sendRequest throw the given
     * error.
     */
    fun failPendingRequests(error: Throwable) {
        pendingRequests.values.forEach { it.completeExceptionally(error) }
        pendingRequests.clear()
    }

    fun handleLine(line: String) {
        if (line.isBlank()) return
        val message = runCatching { json.parseToJsonElement(line).jsonObject }
            .getOrElse { error ->
                onError(error)
                return
            }
        val method = (message["method"] as? JsonPrimitive)?.content
        val id = message["id"]
        if (method != null && id != null) {
            onRequest(id, method, message["params"])
            return
        }
        if (method != null) {
            onNotification(method, message["params"])
            return
        }
        // A response needs an id readable as a long. Otherwise, or if no request with that id is
        // pending, the message is silently dropped.
        val responseId = (id as? JsonPrimitive)?.let { runCatching { it.long }.getOrNull() } ?: return
        val deferred = pendingRequests[responseId] ?: return
        val error = message["error"] as? JsonObject
        if (error != null) {
            val errorMessage = (error["message"] as? JsonPrimitive)?.content ?: "Codex app-server error"
            deferred.completeExceptionally(RpcException(errorMessage))
        } else {
            // A missing or non-object result completes the request with an empty object.
            deferred.complete(message["result"] as? JsonObject ?: JsonObject(emptyMap()))
        }
    }
}
