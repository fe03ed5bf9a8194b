/*
 * Holds a JSON primitive as the text of the given body, plus a flag saying whether that body was a
 * String. toString quotes string content through printQuoted and prints other content as it is.
 */
package app.serial

import descriptors.SerialDescriptor
import jsonutil.printQuoted

public class JsonLiteral internal constructor(
    body: Any,
    /**
     * Determines whether the original [body] was [String] or not.
     */
    public override val isString: Boolean
) : JsonPrimitive() {

    public val descriptor: SerialDescriptor? = null

    /** Content of this [JsonLiteral] as [String]. */
    public override val content: String = body.toString()

    public override fun toString(): String = if (isString) buildString { printQuoted(content) } else content

    /**
     * Uses the same two fields as equals, so a string literal "1" and a number literal 1 are not
     * equal.
     */
    override fun hashCode(): Int = isString.hashCode() * 31 + content.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as JsonLiteral

        if (isString != other.isString) return false
        if (content != other.content) return false

        return true
    }
}
