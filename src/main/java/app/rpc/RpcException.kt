package app.rpc

/** A JSON-RPC peer answered a request with an error. */
class RpcException(message: String, val code: Long? = null) : Exception(message)
