package com.dalvaro.andcode.core.api

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

/**
 * A loopback HTTP server for the client tests: routes by "METHOD path?query", else "METHOD path", and records each request.
 * Requests are served on a thread pool, so an event stream held open by [hold] does not block the others.
 */
class LocalServer : AutoCloseable {
    class Call(val method: String, val path: String, val query: String?, val authorization: String?, val body: String)

    val calls = CopyOnWriteArrayList<Call>()
    private val routes = ConcurrentHashMap<String, (HttpExchange) -> Unit>()
    private val pool = Executors.newCachedThreadPool()

    /** The frames [send] has sent on each held path, and the queues of the held streams open now. */
    private val sent = HashMap<String, MutableList<String>>()
    private val open = ArrayList<Pair<String, BlockingQueue<String>>>()
    private var closed = false

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            calls += Call(exchange.requestMethod, exchange.requestURI.path, exchange.requestURI.rawQuery, exchange.requestHeaders.getFirst("Authorization"), body)
            val route = routes["${exchange.requestMethod} ${exchange.requestURI.path}?${exchange.requestURI.rawQuery}"] ?: routes["${exchange.requestMethod} ${exchange.requestURI.path}"]
            if (route == null) reply(exchange, 404, """{"error":"not found"}""") else route(exchange)
            exchange.close()
        }
        executor = pool
        start()
    }

    val baseUrl: String get() = "http://${server.address.hostString}:${server.address.port}/"

    fun on(method: String, path: String, status: Int, body: String) {
        routes["$method $path"] = { reply(it, status, body) }
    }

    /** Answers as [on] does once [gate] opens, so that a request stays in flight until then. */
    fun on(method: String, path: String, status: Int, body: String, gate: CountDownLatch) {
        routes["$method $path"] = { gate.await(); reply(it, status, body) }
    }

    /** Answers with an event stream that sends [frames] as they are and then ends. */
    fun stream(path: String, frames: String) {
        routes["GET $path"] = { exchange ->
            exchange.responseHeaders.add("Content-Type", "text/event-stream")
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(frames.toByteArray()) }
        }
    }

    /**
     * Answers GET [path] with an event stream that stays open until [close]: it sends the frames
     * [send] sent before it opened, then each one as it is sent.
     */
    fun hold(path: String) {
        routes["GET $path"] = { exchange ->
            val queue = LinkedBlockingQueue<String>()
            val stream = path to queue
            synchronized(this) {
                if (closed) queue.add(END) else queue.addAll(sent[path].orEmpty())
                open += stream
            }
            exchange.responseHeaders.add("Content-Type", "text/event-stream")
            exchange.sendResponseHeaders(200, 0)
            try {
                exchange.responseBody.use { out ->
                    while (true) {
                        val frame = queue.take()
                        if (frame === END) break
                        out.write("data: $frame\n\n".toByteArray())
                        out.flush()
                    }
                }
            } catch (_: IOException) {
                // The app closed the stream.
            } finally {
                synchronized(this) { open -= stream }
            }
        }
    }

    /** Sends the event [json] on each held stream of [path], and on those that open later. */
    fun send(path: String, json: String) = synchronized(this) {
        sent.getOrPut(path) { ArrayList() } += json
        open.filter { it.first == path }.forEach { it.second.add(json) }
    }

    fun paths(): List<String> = calls.map { "${it.method} ${it.path}" }

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    /** Ends the held streams, stops the server and its threads. */
    override fun close() {
        synchronized(this) {
            closed = true
            open.forEach { it.second.add(END) }
        }
        server.stop(0)
        pool.shutdownNow()
    }

    private companion object {
        /** Put in a held stream's queue to end it. */
        val END = String(charArrayOf())
    }
}
