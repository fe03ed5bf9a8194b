/*
 * Pairs a JSON configuration with a session manager and decodes from a parsed element or from
 * text, encodes to text, and parses text to a tree. Text decoding runs a tree decoder over a lexer
 * and then requires that all input was consumed. Encoding writes into a pooled char buffer that
 * goes back to the pool whether encoding succeeds or throws. `Default` is the shared instance with
 * strict settings: unknown keys, comments, trailing commas and lenient input are all rejected.
 */
package app.serial

import app.modules.EmptyModelSet
import app.speech.FormatCache
import app.speech.SessionManager
import app.text.StringBuilderWrapper
import kotlinx.serialization.KSerializer

public abstract class JsonFormat internal constructor(
    internal val configuration: JsonConfiguration,
    public val sessionManager: SessionManager
) {
    internal val formatCache: FormatCache = FormatCache(24, false)

    public fun <T> decodeFromElement(deserializer: KSerializer<T>, element: JsonElement): T {
        // The decoder is chosen by the element's shape. `JsonLiteral` and `JsonNull` both go
        // through the primitive decoder.
        return when (element) {
            is JsonObject -> JsonObjectDecoder(json = this, value = element)
            is JsonArray -> JsonArrayDecoder(json = this, value = element)
            is JsonLiteral, JsonNull -> JsonPrimitiveDecoder(this, element as JsonPrimitive, null)
        }.decodeSerializableValue(deserializer)
    }

    public fun <T> decodeFromText(deserializer: KSerializer<T>, string: String): T {
        val lexer = JsonStreams.reader(this, string)
        val result = JsonTreeDecoder(this, DecodeMode.OBJ, lexer, deserializer.descriptor, null)
            .decodeSerializableValue(deserializer)
        // the whole input must have been consumed
        lexer.expectEnd()
        return result
    }

    /**
     * Serializes [value] to a JSON string using the given [serializer] as a root.
     * The output buffer is borrowed from the shared char array pool and returned afterwards.
     */
    public fun <T> encodeToText(serializer: KSerializer<T>, value: T): String {
        val result = StringBuilderWrapper(4, false)
        val pool = CharArrayPools.shared
        // Requests a 128-char array from the shared pool as the builder's starting buffer.
        result.buffer = pool.take(128)
        val string: String
        try {
            JsonStreams.encode(this, result, serializer, value)
            string = result.toString()
        } catch (e: Throwable) {
            // On failure the buffer returns to the pool before the rethrow, and the release after
            // the try block is skipped, so the buffer is released exactly once.
            CharArrayPools.shared.release(result.buffer as CharArray)
            throw e
        }
        pool.release(result.buffer as CharArray)
        return string
    }

    /**
     * Goes through text decoding, so trailing input after the value fails the end check here as
     * well.
     */
    public fun parseToElement(string: String): JsonElement = decodeFromText(JsonElementSerializer, string)

    /**
     * Shared instance that uses `EmptyModelSet` as its session manager.
     */
    public companion object Default : JsonFormat(
        JsonConfiguration(
            encodeDefaults = false,
            ignoreUnknownKeys = false,
            isLenient = false,
            allowStructuredMapKeys = false,
            prettyPrint = false,
            explicitNulls = true,
            prettyPrintIndent = "    ",
            coerceInputValues = false,
            useArrayPolymorphism = false,
            classDiscriminator = "type",
            allowSpecialFloatingPointValues = false,
            useAlternativeNames = true,
            decodeEnumsCaseInsensitive = false,
            allowTrailingComma = false,
            allowComments = false,
            classDiscriminatorMode = ClassDiscriminatorMode.POLYMORPHIC
        ), EmptyModelSet
    )
}
