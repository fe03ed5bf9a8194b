/*
 * Maps one untyped value to a result chosen by a mode code, so a single class can act as many
 * different lambdas. These cover string cleanup, line predicates, model-line parsing, id
 * extraction, hex formatting, tab-separated pair encoding and setting flags on a builder. Each
 * branch casts input to the type it expects and throws on any other type. Modes not listed fall
 * through to the non-empty string check.
 */
package app.ui

import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeProject
import com.dalvaro.andcode.data.connection.ConnectionProfile

import app.agent.status.WorkspaceRef
import app.runtime.AgentContextWriter
import app.runtime.FetchLineFilter
import app.runtime.ModelArgs
import app.runtime.ModelEntry
import app.runtime.ProviderPatterns
import app.settings3.ProfileItem

import java.io.File

class MappingFunction(val mode: Int) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? =
        when (mode) {
            // Strips any run of double quotes, apostrophes, periods and ideographic full stops
            // from both ends; for example "done." inside double quotes becomes done.
            20 -> {
                (input as String).trim('"', '\'', '\u3002', '.')
            }

            16 -> {
                // Splits a line into its name, an optional known "-suffix" and the trimmed rest.
                val line = input as String
                // With no match the whole line is the name and rest is null, and a blank rest also
                // becomes null. If the match is the space in "a-b-c tail" and c is a known suffix,
                // the result is ModelEntry("a-b", "c", "tail"). A name with no dash keeps a null
                // suffix.
                val match = ModelArgs.WHITESPACE.find(line, 0)
                val end = match?.range?.first ?: line.length
                val head = line.take(end)
                val rest = line.drop(end).trim().takeIf { it.isNotEmpty() }
                val parts = head.split('-')
                val suffix = parts.last()
                if (parts.size <= 1 || suffix !in ModelArgs.knownSuffixes) {
                    ModelEntry(head, null, rest)
                } else {
                    ModelEntry(parts.dropLast(1).joinToString("-"), suffix, rest)
                }
            }

            19 -> {
                val builder = input as d4.h_2
                builder.c = true
                builder.d = true
                Unit
            }

            23 -> {
                (input as String).length > 0
            }

            24 -> {
                val line = (input as String)
                // The pattern must match the whole line, and lines that start with "fetch " or "("
                // are rejected before it is tried.
                !line.startsWith("fetch ") && !line.startsWith("(") && FetchLineFilter.pattern.matches(line)
            }

            // Sets the same three builder fields as mode 26.
            27 -> {
                val builder = input as d4.h_2
                builder.c = true
                builder.d = true
                builder.a = true
                Unit
            }

            25 -> {
                (input as String).trim('"')
            }

            22 -> {
                Unit
            }

            28 -> {
                val file = input as File
                // The extension check is case-sensitive, so a file ending in .MD is rejected.
                file.isFile && file.extension == "md"
            }

            18 -> {
                val line = input as String
                // Both ends are checked separately, so "{}" passes while a lone "{" does not.
                line.startsWith("{") && line.endsWith("}")
            }

            2 -> {
                Unit
            }

            13 -> {
                // Hides lines that contain one of the OAuth URL markers.
                val line = input as String
                // Matching ignores case, and lines without a marker pass through unchanged.
                if (ProviderPatterns.oauthUrlMarkers.any { line.contains(it, ignoreCase = true) }) {
                    "<oauth url redacted>"
                } else {
                    line
                }
            }

            1 -> {
                Unit
            }

            7 -> {
                (input as WorkspaceRef).id
            }

            0 -> {
                (input as OpenCodeFileNode).absolute
            }

            17 -> {
                val builder = input as d4.h_2
                builder.c = true
                builder.d = true
                Unit
            }

            15 -> {
                (input as d4.h_2).e = true
                Unit
            }

            21 -> {
                val builder = input as d4.h_2
                builder.a = true
                builder.c = true
                Unit
            }

            26 -> {
                val builder = input as d4.h_2
                builder.c = true
                builder.d = true
                builder.a = true
                Unit
            }

            4 -> {
                input
            }

            8 -> {
                ProfileItem(input as ConnectionProfile)
            }

            3 -> {
                input
            }

            6 -> {
                "unusable-${(input as ConnectionProfile).id}"
            }

            12 -> {
                "%02x".format(input as Byte)
            }

            14 -> {
                (input as d4.h_2).e = true
                Unit
            }

            9 -> {
                (input as OpenCodeProject).id == "global"
            }

            10 -> {
                val line = input as String
                // Only the first tab splits the line, so later tabs stay in the value. A line with
                // no tab, or whose key is not one of the context file paths, gives null. Mode 11
                // writes the matching key, tab, value form.
                val tab = line.indexOf('\t')
                if (tab >= 0) {
                    val key = line.substring(0, tab)
                    if (key in AgentContextWriter.contextFilePaths) {
                        key to line.substring(tab + 1)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }

            11 -> {
                val entry = (input as Map.Entry<*, *>)
                "${entry.key as String}\t${entry.value as String}"
            }

            5 -> {
                (input as ListenState).key
            }

            else -> {
                (input as String).length > 0
            }
        }
}
