package app.runtime

class ModelListFetch(private val owner: CodexProvider) {
    suspend fun fetch(): Any? {
        // Sends model/list with a null first argument and returns the engine's response untyped.
        return owner.engine.request(null, "model/list")
    }
}
