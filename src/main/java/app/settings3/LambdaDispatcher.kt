/*
 * Groups many small one-argument functions behind one class, with kind choosing which one runs.
 * Several kinds only check the argument's type and return Unit. The others compute a value: a
 * formatted map entry, a range test, a lowercase or prefixed string, a search-match location, a
 * ChatRequest built from a list, or element registrations on a serial descriptor builder. Every
 * branch first casts arg, so a value of the wrong type throws ClassCastException, and a null fails
 * each cast to a non-null type.
 */
package app.settings3

import app.ui.ChatRequest
import app.lambdas.IndexedLambda
import app.install.Language
import app.shared.SharedOutlines
import app.terminal.StyledLine
import app.terminal.TerminalConfig
import app.terminal.TerminalEmulator
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import java.util.Locale
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement

class LambdaDispatcher(val kind: Int) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? = when (kind) {
        // Kinds 0 to 13 only cast the argument to String, Float or Language and return Unit, so
        // all they do is reject a value of another type.
        0 -> {
            val it = arg as String; Unit
        }

        1 -> {
            val it = arg as String; Unit
        }

        2 -> {
            val it = arg as String; Unit
        }

        3 -> {
            arg as Float; Unit
        }

        4 -> {
            val it = arg as String; Unit
        }

        5 -> {
            val it = arg as String; Unit
        }

        6 -> {
            val it = arg as String; Unit
        }

        7 -> {
            val it = arg as String; Unit
        }

        8 -> {
            val it = arg as String; Unit
        }

        9 -> {
            val it = arg as String; Unit
        }

        10 -> {
            val it = arg as String; Unit
        }

        11 -> {
            val it = arg as Language; Unit
        }

        12 -> {
            val it = arg as String; Unit
        }

        13 -> {
            val it = arg as String; Unit
        }

        14 -> {
            val builder: JsonBuilder = arg as JsonBuilder; builder.c = true; Unit
        }

        15 -> {
            val builder: ClassSerialDescriptorBuilder = arg as ClassSerialDescriptorBuilder
            // Adds five elements in this order, so kotlinx.serialization numbers them 0 to 4. Each
            // element's descriptor comes from d4.p_2 applied to an IndexedLambda with an index
            // from 15 to 19.
            val primitiveSupplier = IndexedLambda(15)
            builder.element("JsonPrimitive", d4.p_2(primitiveSupplier));
            val nullSupplier = IndexedLambda(16)
            builder.element("JsonNull", d4.p_2(nullSupplier));
            val literalSupplier = IndexedLambda(17)
            builder.element("JsonLiteral", d4.p_2(literalSupplier));
            val objectSupplier = IndexedLambda(18)
            builder.element("JsonObject", d4.p_2(objectSupplier));
            val arraySupplier = IndexedLambda(19)
            builder.element("JsonArray", d4.p_2(arraySupplier));
            Unit
        }

        16 -> {
            val entry = arg as Map.Entry<*, *>
            val key = entry.key as String
            val value = entry.value as JsonElement
            val builder = StringBuilder()
            // e4.J_2.a writes the key before the colon, then the value is appended through its
            // toString, giving key:value with no space.
            e4.J_2.a(builder, key);
            val s = builder.append(':').append(value).toString()
            s
        }

        17 -> {
            val match = arg as MatchResult
            // groupValues[1] needs the regex to have at least one capturing group, or it throws
            // IndexOutOfBoundsException.
            L3.y_2.Y(match.groupValues[1])
        }

        18 -> {
            val intValue = arg as Int
            val range = TerminalConfig.validRange
            val first = range.first
            // Both ends of the range are valid: a value equal to range.first or range.last passes.
            intValue <= range.last && first <= intValue
        }

        19 -> {
            val line = arg as StyledLine; line.content
        }

        20 -> {
            val list = arg as List<*>
            val companion = ChatRequest.Companion
            // The list must hold four Strings and then a Boolean at indices 0 to 4. Extra items
            // are ignored, and fewer items throw IndexOutOfBoundsException.
            val s = list[0] as String
            val s1 = list[1] as String
            val s2 = list[2] as String
            val s3 = list[3] as String
            val booleanValue = list[4] as Boolean
            ChatRequest(s, s1, s2, s3, null, booleanValue, false, 464)
        }

        21 -> {
            val it = arg as String
            java.lang.Boolean.TRUE
        }

        22 -> {
            val s = arg as String;
            L3.y_2.X(s, "opencode-", true)
        }

        23 -> {
            val s = arg as String;
            L3.y_2.X(s, ".", false)
        }

        24 -> {
            val s = arg as String; s.lowercase(Locale.ROOT)
        }

        25 -> {
            val emulator = arg as TerminalEmulator; emulator.reset(); Unit
        }

        26 -> {
            val s = arg as String; "file-".plus(s)
        }

        27 -> {
            val match = arg as OpenCodeSearchMatch
            match.path.text + ":" + match.lineNumber + ":" + match.absoluteOffset
        }

        28 -> {
            val change = arg as OpenCodeFileChange
            change.displayPath
        }

        // No value can reach this branch; it always fails.
        else -> {
            SharedOutlines.castArgument(arg)
            throw NullPointerException()
        }
    }
}
