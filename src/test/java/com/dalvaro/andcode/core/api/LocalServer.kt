package com.dalvaro.andcode.core.api

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** A loopback HTTP server for the client tests: routes by "METHOD path" and records each request. */
class LocalServer : AutoCloseable {
    class Call(val method: String, val path: String, val query: String?, val authorization: String?, val body: String)

    val calls = CopyOnWriteArrayList<Call>()
    private val routes = LinkedHashMap<String, (HttpExchange) -> Unit>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            calls += Call(exchange.requestMethod, exchange.requestURI.path, exchange.requestURI.rawQuery, exchange.requestHeaders.getFirst("Authorization"), body)
            val route = routes["${exchange.requestMethod} ${exchange.requestURI.path}"]
            if (route == null) reply(exchange, 404, """{"error":"not found"}""") else route(exchange)
            exchange.close()
        }
        start()
    }

    val baseUrl: String get() = "http://${server.address.hostString}:${server.address.port}/"

    fun on(method: String, path: String, status: Int, body: String) {
        routes["$method $path"] = { reply(it, status, body) }
    }

    /** Answers with an event stream that sends [frames] as they are and then ends. */
    fun stream(path: String, frames: String) {
        routes["GET $path"] = { exchange ->
            exchange.responseHeaders.add("Content-Type", "text/event-stream")
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(frames.toByteArray()) }
        }
    }

    fun paths(): List<String> = calls.map { "${it.method} ${it.path}" }

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
