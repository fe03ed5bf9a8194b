/*
 * Collects, in the companion of an abstract kotlinx.serialization encoder, a set of helpers: path
 * splitting, memory totals from proc files, runtime catalog and chat message merging, conversion
 * of OpenCode parts, packing of Compose Constraints, text span and typeface helpers, a WebView
 * composable, a permission prompt card and cached Material icon vectors. The companion functions
 * keep no state apart from the icon cache fields, which each icon getter fills on its first call.
 * The encoder half sends every element call through the abstract encodeElement and then the
 * matching value method. The value methods defined here all throw, so each subclass chooses which
 * primitives it accepts and implements encodeElement and encodeInline.
 */
package app.runtime

import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.chat.ChatMessage
import app.chat.ImagePart
import app.chat.MessagePart
import app.chat.PatchPart
import app.chat.ReasoningPart
import app.chat.TextPart
import app.chat.TodoItem
import app.chat.ToolPart
import app.chat.ToolStatus
import app.chat.mimeTypeOfDataUrl
import app.agent.status.Broken
import app.agent.status.Installing
import app.agent.status.Ready
import app.agent.status.RuntimeStatus
import app.agent.status.SessionClient
import app.agent.status.Starting
import app.agent.status.Stopped
import app.agent.status.RuntimeStatus.Unknown
import app.agent.status.UnsupportedAbi
import app.agent.status.Updating
import app.voice.ListenState as PermissionKind
import app.permission.PermissionKindIcon
import app.permission.PermissionRequestContent
import app.runtime.ValueFlags
import app.state.NoticeLineFilter
import app.session4.RuntimeCatalogState
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.ProviderCatalog
import com.dalvaro.andcode.core.api.QuestionOption
import com.dalvaro.andcode.core.api.QuestionPrompt
import com.dalvaro.andcode.core.api.selectablePrimaryAgents
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import java.io.File
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * One object serves as both Encoder and CompositeEncoder, and the opt-in covers the experimental
 * serialization API it overrides.
 */
@OptIn(ExperimentalSerializationApi::class)
abstract class CompositeOutput : Encoder, CompositeEncoder {

    companion object {
        /**
         * Lazily filled caches for the icon getters below; each stays null until its getter first
         * runs, then holds the built vector for reuse on later calls.
         */
        var cachedComputerIcon: ImageVector? = null
        var cachedRefreshIcon: ImageVector? = null
        var cachedEditIcon: ImageVector? = null
        var cachedAddIcon: ImageVector? = null
        var cachedMoreVertIcon: ImageVector? = null
        var cachedStarIcon: ImageVector? = null

        /**
         * True when any character has a code of 0x80 or more or passes Char.isLetter, so plain
         * ASCII letters count as well: "abc" gives true, "123 -_" gives false and an empty string
         * gives false.
         */
        fun hasNonAsciiLetter(value: String): Boolean =
            value.any { char -> char.code >= 0x80 || char.isLetter() }


        /**
         * Returns how many leading characters of path form its root, using File.separatorChar.
         * With '/' as separator: "/a/b" gives 1, "//server/share/x" gives 15 (through the slash
         * after share), "//server/share" gives its full length, "//server" gives 1, "C:/x" gives
         * 3, "C:" gives 2 and a relative "a/b" gives 0.
         */
        fun rootPrefixLength(path: String): Int {
            val separator = File.separatorChar
            val firstSeparator = path.indexOf(separator)

            return when {
                firstSeparator == 0 -> {
                    // A doubled leading separator starts a two-name root, which ends after the
                    // separator that follows the second name, or covers the whole path when that
                    // separator is absent.
                    if (path.length > 1 && path[1] == separator) {
                        val secondSeparator = path.indexOf(separator, startIndex = 2)
                        if (secondSeparator >= 0) {
                            val thirdSeparator = path.indexOf(separator, startIndex = secondSeparator + 1)
                            if (thirdSeparator >= 0) thirdSeparator + 1 else path.length
                        } else {
                            // Only "//" plus one name with no further separator: the root falls
                            // back to the single leading separator.
                            1
                        }
                    } else {
                        1
                    }
                }
                // A separator directly after a colon marks a drive-style root such as "C:/", which
                // keeps its separator.
                firstSeparator > 0 && path[firstSeparator - 1] == ':' -> firstSeparator + 1
                // A bare drive with no separator at all, such as "C:", is entirely root.
                firstSeparator == -1 && path.endsWith(':') -> path.length
                else -> 0
            }
        }

        /**
         * Splits a File into its root, measured by rootPrefixLength, and the remaining names, one
         * File per segment. "/a/b" gives root "/" and segments a and b, and a path that is only
         * root gives no segments. Repeated separators in the remainder, as in "a//b", produce an
         * empty-named segment between them.
         */
        fun splitPath(file: File): FilePathComponents {
            val path = file.path
            val rootLength = rootPrefixLength(path)
            val root = path.substring(0, rootLength)
            val subPath = path.substring(rootLength)
            val segments = if (subPath.isEmpty()) {
                emptyList()
            } else {
                subPath.split(File.separatorChar).map { segment -> File(segment) }
            }
            return FilePathComponents(File(root), segments)
        }

        /**
         * Keeps entries whose flags are neither disabled nor hidden, then collects the keys that
         * pass predicate into a new ArrayList, in the map's iteration order.
         */
        fun Map<String, ValueFlags?>.filterKeysBy(
            predicate: (String) -> Boolean,
        ): ArrayList<String> {
            val filtered = filterValues { flags -> !flags?.isDisabled!! && !flags!!.isHidden }
            return filtered.keys.filterTo(arrayListOf(), predicate)
        }

        /**
         * Sums the resident set size of pid and all its descendants by walking the tree breadth
         * first: readStatus supplies a process's status text and childrenReader supplies its child
         * ids. The result is null when no process yielded a VmRSS value.
         */
        fun totalRssBytes(
            pid: Long,
            readStatus: (Long) -> String?,
            childrenReader: (Long) -> List<Long>,
        ): Long? {
            val queue = ArrayDeque<Long>()
            queue.addLast(pid)
            // Holds the ids already handled, so a pid that appears twice through childrenReader is
            // skipped, and a loop in the reported tree ends there.
            val visited = linkedSetOf<Long>()
            var totalBytes = 0L
            var foundAny = false
            var pidRss: Long? = null

            while (queue.isNotEmpty()) {
                val current = queue.removeFirst()
                
                if (!visited.add(current)) continue
                
                val status = readStatus(current)
                if (status != null) {
                    // Parses a line such as "VmRSS:    2048 kB": the first token after the label,
                    // 2048, times 1024 gives 2097152 bytes. A missing line or a non-numeric token
                    // leaves null and adds nothing.
                    pidRss = status
                        .lineSequence()
                        .firstOrNull { it.startsWith("VmRSS:") }
                        ?.removePrefix("VmRSS:")
                        ?.trim()
                        ?.split(' ')
                        ?.firstOrNull()
                        ?.toLongOrNull()
                        ?.times(1024L)
                    
                    if (pidRss != null) {
                        totalBytes += pidRss
                        foundAny = true
                    }
                }

                // Children are queued even when this process had no readable status, so such a gap
                // does not cut off its subtree.
                childrenReader(current).forEach(queue::addLast)
            }

            // Each parsed value sets foundAny, so when it is still false every assignment left
            // pidRss null, and the result is null rather than 0.
            return if (foundAny) totalBytes else pidRss
        }

        /**
         * Returns the text content of a JSON primitive; numbers and booleans come back as their
         * literal text, so 42 gives "42".
         */
        fun primitiveText(value: JsonElement): String? {
            // A JsonNull, an array or an object gives null.
            return (value as? JsonPrimitive)?.contentOrNull
        }

        /**
         * Uses the state's provider catalog only while it belongs to client, matched by runtime
         * id. A different or absent runtime, or providers not yet loaded, gives an empty
         * ProviderCatalog, so a catalog loaded for one runtime is not returned for another.
         */
        fun catalogFor(state: RuntimeCatalogState, client: SessionClient): ProviderCatalog {
            return when {
                state.runtime?.id == client.id -> state.providers ?: ProviderCatalog()
                else -> ProviderCatalog()
            }
        }

        /**
         * Applies the same runtime-id check as catalogFor, here to the agent list.
         */
        fun agentsFor(state: RuntimeCatalogState, client: SessionClient): List<OpenCodeAgent> {
            return if (state.runtime?.id == client.id) state.agents else emptyList()
        }

        /**
         * Stores a loaded agent list and clears the loading and refreshing flags. It removes the
         * lines of the existing error text that NoticeLineFilter(0, state) accepts. If what
         * remains is blank the error becomes null, so an error made only of such lines disappears.
         */
        fun withAgents(state: RuntimeCatalogState, agents: List<OpenCodeAgent>): RuntimeCatalogState {
            val notes = state.error
                ?.lineSequence()
                ?.filterNot(NoticeLineFilter(0, state))
                ?.joinToString("\n")
                ?.takeIf { it.isNotBlank() }
            return state.copy(agents = agents, error = notes, agentsLoading = false, isRefreshing = false)
        }

        /**
         * Decides whether a freshly fetched catalog may overwrite the current one: yes when fresh
         * lists connected providers, or when current lists none. The only case rejected is a fresh
         * catalog with no connections arriving over a current one that has connections, which
         * keeps the existing connections.
         */
        fun shouldReplaceCatalog(
            currentCatalog: ProviderCatalog,
            fresh: ProviderCatalog,
        ): Boolean {
            return fresh.connected.isNotEmpty() || currentCatalog.connected.isEmpty()
        }

        /**
         * Lists the providers that the client's catalog marks as connected, in the order of
         * catalog.all. Each of these gives an empty list instead of an exception: a thrown health
         * check, a health result that reports failure, or a thrown providers() call.
         */
        suspend fun connectedProviders(client: SessionClient): List<OpenCodeProvider> {
            val connection = runCatching { client.checkHealth() }.getOrNull()
            if (connection == null || connection.isFailure) return emptyList()
            return runCatching {
                val catalog = client.providers()
                catalog.all.filter { provider -> catalog.connected.contains(provider.id) }
            }.getOrDefault(emptyList())
        }

        /**
         * Returns true whenever a custom server is set or activity should be shown, whatever the
         * status. Otherwise it returns true for Stopped, Starting, Updating and Ready, and false
         * for Unknown, Installing, Broken and UnsupportedAbi. The flags are checked first, so
         * hasCustomServer with status Broken still gives true, and any other status reaches the
         * throwing branch.
         */
        fun needsLocalRuntime(
            localRuntimeStatus: RuntimeStatus,
            hasCustomServer: Boolean,
            shouldIndicateActivity: Boolean,
        ): Boolean {
            return when {
                hasCustomServer -> true
                shouldIndicateActivity -> true
                localRuntimeStatus is Stopped || localRuntimeStatus is Starting || localRuntimeStatus is Updating || localRuntimeStatus is Ready -> true
                localRuntimeStatus == Unknown || localRuntimeStatus is Installing || localRuntimeStatus is Broken || localRuntimeStatus is UnsupportedAbi -> false
                else -> throw NoWhenBranchMatchedException()
            }
        }

        /**
         * Uses the error's message unless the error or its message is null or blank: an exception
         * whose message is "  " gives default.
         */
        fun messageOrDefault(
            error: Throwable?,
            default: String,
        ): String = error?.message?.takeIf(String::isNotBlank) ?: default

        /**
         * Cleans the user's answers to a question prompt: it trims each answer and drops the empty
         * ones. With no options, only the first remaining answer is kept.
         */
        fun normalizeQuestionAnswers(
            prompt: QuestionPrompt,
            answers: List<String>,
            multiple: Boolean,
        ): List<String> {
            val trimmed = answers.map { it.trim() }.filter { it.isNotEmpty() }
            if (prompt.options.isEmpty()) return trimmed.take(1)

            // Trace with options A and B, custom answers allowed, and answers " A ", "x", "B",
            // "A", "y": trimming gives A, x, B, A, y, and selected is A, B, with duplicates
            // removed and order kept.
            val labels = prompt.options.map(QuestionOption::label).toSet()
            val selected = trimmed.filter { it in labels }.distinct()
            // The last answer that matches no option is the custom one.
            val custom = trimmed.lastOrNull { it !in labels }?.takeIf { prompt.custom }
            // With multiple, the option labels come first and the custom text last, giving A, B, y
            // in the trace; custom is dropped when prompt.custom is false.
            if (multiple) return selected + listOfNotNull(custom)

            // A single choice prefers the first matching option over custom text. The trace gives
            // A, answers x and y alone give y, and no usable answer gives an empty list.
            val first = selected.firstOrNull()
            return when {
                first != null -> listOf(first)
                custom != null -> listOf(custom)
                else -> emptyList()
            }
        }

        /**
         * Rebuilds the chat list from incoming while carrying over client-side data from existing.
         * That data is the image attachments and bitmap previews of matched messages, plus
         * existing messages listed in retainIds or retainUserTexts that incoming lacks. The result
         * keeps incoming's order, and retained messages are inserted by createdAt. An empty
         * incoming returns existing unchanged, with no retain handling.
         */
        fun mergeMessages(
            incoming: List<ChatMessage>,
            existing: List<ChatMessage>,
            previewsByFilename: Map<String, Bitmap> = emptyMap(),
            retainIds: Set<String> = emptySet(),
            retainUserTexts: Set<String>,
        ): List<ChatMessage> {
            if (incoming.isEmpty()) return existing

            // Indices of existing messages already claimed, so each existing message pairs with at
            // most one incoming message, even when incoming repeats an id.
            val matchedIndices = LinkedHashSet<Int>()
            // Each incoming message first looks for an unclaimed existing message with the same
            // id, then for an unclaimed user message with the same text. A blank user message
            // pairs by text only when the existing one has attachments.
            val merged = incoming.map { message ->
                val matchIndex = existing.indices.firstOrNull { index ->
                    index !in matchedIndices && existing[index].id == message.id
                } ?: existing.indices.firstOrNull { index ->
                    val candidate = existing[index]
                    index !in matchedIndices && message.isUser && candidate.isUser &&
                        candidate.text == message.text &&
                        !(message.text.isBlank() && candidate.attachments.isEmpty())
                }
                val matched = matchIndex?.let { index ->
                    matchedIndices.add(index)
                    existing[index]
                }

                // An existing image attachment survives only when incoming has no image with the
                // same filename or the same url, so an image the server already returns is not
                // listed twice. Non-image attachments of the matched message are not carried over.
                val images = message.attachments.filter { it.mime.startsWith("image/") }
                val filenames = images.map { it.filename }.toSet()
                val urls = images.map { it.url }.toSet()
                val keptImages = (matched?.attachments ?: emptyList()).filter { attachment ->
                    attachment.mime.startsWith("image/") &&
                        attachment.filename !in filenames &&
                        attachment.url !in urls
                }
                val attachments = message.attachments + keptImages

                // The previews of the matched message take priority. Only when it has none are
                // previews looked up by attachment filename, and names with no bitmap are skipped.
                var previews: List<Bitmap> = matched?.previews ?: emptyList()
                if (previews.isEmpty()) {
                    previews = attachments.mapNotNull { previewsByFilename[it.filename] }
                }
                message.copy(attachments = attachments, previews = previews)
            }.toMutableList()

            // Keeps the list ordered by creation time.
            fun insertInOrder(message: ChatMessage) {
                // Inserts before the first message created strictly later, so a message with an
                // equal createdAt goes after those already at that time, and one later than all
                // goes at the end. With times 1, 3, 5, a message at 3 lands between 3 and 5.
                val index = merged.indexOfFirst { it.createdAt > message.createdAt }
                if (index >= 0) merged.add(index, message) else merged.add(message)
            }

            // Puts back existing messages whose ids are in retainIds but absent from incoming, in
            // existing's order.
            if (retainIds.isNotEmpty()) {
                val incomingIds = incoming.map { it.id }.toSet()
                val retained = existing.asSequence()
                    .filter { it.id in retainIds && it.id !in incomingIds }
                for (message in retained) insertInOrder(message)
            }

            if (retainUserTexts.isNotEmpty()) {
                // Puts back existing user messages whose text is in retainUserTexts, when no
                // incoming user message has that text and no merged message has their id. The id
                // check runs against merged as it grows, so messages just retained by id are not
                // added twice.
                val incomingUserTexts = incoming.filter { it.isUser }.map { it.text }.toSet()
                val retained = existing.asSequence()
                    .filter { candidate ->
                        candidate.isUser &&
                            candidate.text in retainUserTexts &&
                            candidate.text !in incomingUserTexts &&
                            merged.none { it.id == candidate.id }
                    }
                for (message in retained) insertInOrder(message)
            }

            return merged
        }

        fun normalizeServerUrl(raw: String): String {
            val withScheme = raw.trim().let {
                if (!it.startsWith("http://") && !it.startsWith("https://")) "http://$it" else it
            }
            return if (Uri.parse(withScheme).scheme in listOf("http", "https")) {
                withScheme
            } else {
                "http://127.0.0.1"
            }
        }

        /**
         * Moves both width bounds by inset and both height bounds by currentInset, clamping each
         * at 0 and leaving infinite maxima infinite. Width 10..100 with inset -20 gives 0..80,
         * since 10 - 20 is clamped to 0.
         */
        fun insetConstraints(
            inset: Int = 0,
            currentInset: Int = 0,
            constraints: Constraints,
        ): Constraints {
            var minWidth = constraints.minWidth + inset
            if (minWidth < 0) minWidth = 0

            var maxWidth = constraints.maxWidth
            if (maxWidth != Constraints.Infinity) {
                maxWidth += inset
                if (maxWidth < 0) maxWidth = 0
            }

            var minHeight = constraints.minHeight + currentInset
            if (minHeight < 0) minHeight = 0

            var maxHeight = constraints.maxHeight
            if (maxHeight != Constraints.Infinity) {
                maxHeight += currentInset
                if (maxHeight < 0) maxHeight = 0
            }

            return createConstraints(minWidth, maxWidth, minHeight, maxHeight)
        }

        /**
         * Checks the bounds before packing: neither max may be below its min, and neither min may
         * be negative. A failed check throws IllegalArgumentException with the message shown.
         */
        fun createConstraints(
            minWidth: Int = 0,
            maxWidth: Int = Constraints.Infinity,
            minHeight: Int = 0,
            maxHeight: Int = Constraints.Infinity,
        ): Constraints {
            require(maxWidth >= minWidth) {
                "maxWidth($maxWidth) must be >= than minWidth($minWidth)"
            }
            require(maxHeight >= minHeight) {
                "maxHeight($maxHeight) must be >= than minHeight($minHeight)"
            }
            require(minWidth >= 0 && minHeight >= 0) {
                "minWidth($minWidth) and minHeight($minHeight) must be >= 0"
            }

            return constraintsOf(minWidth, maxWidth, minHeight, maxHeight)
        }

        /**
         * Packs four bounds into the single Long of a Constraints value. The finite extent of each
         * axis is its max, or its min when the max is Infinity, and sizeBitsFor turns it into the
         * number of bits it needs. The two needs together may not exceed 31.
         */
        fun constraintsOf(
            minWidth: Int,
            maxWidth: Int,
            minHeight: Int,
            maxHeight: Int,
        ): Constraints {
            val heightValue = if (maxHeight == Constraints.Infinity) minHeight else maxHeight
            val heightBits = sizeBitsFor(heightValue)
            val widthValue = if (maxWidth == Constraints.Infinity) minWidth else maxWidth
            val widthBits = sizeBitsFor(widthValue)
            // Width 100 needs 13 bits and height 20000 needs 15, 28 in total, so the pair is
            // accepted; width 100000 needs 18 and height 20000 needs 15, 33 in total, so it is
            // rejected. Any extent of 262143 or more maps to 255 and always fails this check.
            if (widthBits + heightBits > 31) {
                throw IllegalArgumentException(
                    "Can't represent a width of $widthValue and height of $heightValue in Constraints"
                )
            }

            // Infinity + 1 overflows to a negative value, which is stored as 0.
            val maxWidthPlusOne = maxWidth + 1
            // For a finite max the shift by 31 gives 0, and its inverse keeps every bit, so
            // maxWidth 100 is stored as 101; a stored 0 therefore stands for Infinity.
            val storedMaxWidth = maxWidthPlusOne and (maxWidthPlusOne shr 31).inv()
            val maxHeightPlusOne = maxHeight + 1
            val storedMaxHeight = maxHeightPlusOne and (maxHeightPlusOne shr 31).inv()

            // focus records which bit split widthBits chose: 13 gives 0, 15 gives 1, 16 gives 2
            // and 18 gives 3.
            val focus = when (widthBits) {
                13 -> 0
                18 -> 3
                15 -> 1
                16 -> 2
                else -> 0
            }
            // Height offset from focus: 0 for focus 0, 2 for 1, 3 for 2 and 5 for 3. For focus 3,
            // (2 shr 1) * 3 + (1 shl 1) gives 5.
            val heightOffset = ((focus and 2) shr 1) * 3 + ((focus and 1) shl 1)

            // Layout of the Long: focus sits in the lowest two bits and minWidth starts at bit 2.
            // minHeight starts at bit 15 plus the offset, stored maxWidth at bit 33, and stored
            // maxHeight at bit 46 plus the offset.
            return Constraints(
                (storedMaxWidth.toLong() shl 33) or
                    (focus.toLong() or (minWidth.toLong() shl 2)) or
                    (minHeight.toLong() shl (heightOffset + 15)) or
                    (storedMaxHeight.toLong() shl (heightOffset + 46))
            )
        }

        /**
         * Clamps each side of size into the matching min and max of constraints, and an infinite
         * max leaves large sizes alone. A size of 50x500 within width 100..200 and height 0..300
         * gives 100x300.
         */
        fun constrainSize(constraints: Constraints, size: IntSize): IntSize {
            return IntSize(
                size.width.coerceIn(constraints.minWidth, constraints.maxWidth),
                size.height.coerceIn(constraints.minHeight, constraints.maxHeight),
            )
        }

        /**
         * Pulls every bound of other inside constraints and repacks the result through
         * createConstraints. Constraints of width 0..100 and other of width 50..300 give 50..100.
         */
        fun constrain(constraints: Constraints, other: Constraints): Constraints {
            return createConstraints(
                other.minWidth.coerceIn(constraints.minWidth, constraints.maxWidth),
                other.maxWidth.coerceIn(constraints.minWidth, constraints.maxWidth),
                other.minHeight.coerceIn(constraints.minHeight, constraints.maxHeight),
                other.maxHeight.coerceIn(constraints.minHeight, constraints.maxHeight),
            )
        }

        /**
         * Clamps a single height, or below a single width, into its bound pair; an infinite max
         * leaves large values unchanged.
         */
        fun constrainHeight(height: Int, constraints: Constraints): Int =
            height.coerceIn(constraints.minHeight, constraints.maxHeight)

        fun constrainWidth(width: Int, constraints: Constraints): Int =
            width.coerceIn(constraints.minWidth, constraints.maxWidth)

        /**
         * Computes the constraints for laying out text. The width limit stays the incoming max
         * only when the text may wrap or ellipsize and the width is bounded; otherwise it is
         * Infinity. Unless min and limit are equal, the width becomes the text's intrinsic width,
         * rounded up and clamped: bounds 0..300 with intrinsic 120.4 give 121.
         */
        fun finalTextConstraints(
            constraints: Constraints,
            softWrap: Boolean,
            overflow: TextOverflow,
            maxIntrinsicWidth: Float,
        ): Constraints {
            var maxWidth = if ((softWrap || overflow == TextOverflow.Ellipsis) && constraints.hasBoundedWidth) {
                constraints.maxWidth
            } else {
                Constraints.Infinity
            }
            if (constraints.minWidth != maxWidth) {
                maxWidth = ceil(maxIntrinsicWidth).roundToInt().coerceIn(constraints.minWidth, maxWidth)
            }

            val maxHeight = constraints.maxHeight
            // minWidth is always 0 here, and the returned minHeight, min(maxAllowedHeight, 0), is
            // also 0, so the result carries only upper bounds.
            val minWidth = min(0, 262142)
            // Width is capped at 262142, and the height ceiling comes from maxSizeFor of that
            // width, so constraintsOf can pack the pair. Width 121 allows a height up to 262142,
            // while width 40000 allows only 32766. An unbounded width uses the 0 minimum for the
            // lookup, and an unbounded height stays Infinity.
            val cappedMaxWidth = if (maxWidth == Constraints.Infinity) Constraints.Infinity else min(maxWidth, 262142)
            val maxAllowedHeight = maxSizeFor(if (cappedMaxWidth == Constraints.Infinity) minWidth else cappedMaxWidth)
            val cappedMaxHeight = if (maxHeight != Constraints.Infinity) min(maxAllowedHeight, maxHeight) else Constraints.Infinity
            return createConstraints(minWidth, cappedMaxWidth, min(maxAllowedHeight, 0), cappedMaxHeight)
        }

        /**
         * A typed wrapper over Compose's listSaver: save turns a value into a list of saveable
         * items, and restore rebuilds the value from that list and may return null.
         */
        fun <Original, Saveable> listSaverOf(
            save: SaverScope.(value: Original) -> List<Saveable>,
            restore: (list: List<Saveable>) -> Original?,
        ): Saver<Original, Any> = listSaver(save, restore)

        /**
         * Lists the direct children of pid. It first reads the kernel's children file for the
         * process's main thread, a list of ids separated by whitespace; if that file exists but
         * cannot be read, the result is empty. Without the file, it scans each numeric directory
         * under procRoot, keeps those whose status PPid equals pid, and sorts them in ascending
         * order.
         */
        fun listChildPids(procRoot: File, pid: Long): List<Long> {
            val tasksPath = File(procRoot, "$pid/task/$pid/children")
            if (tasksPath.isFile) {
                return runCatching {
                    // An empty file splits into one empty token, which toLongOrNull drops, giving
                    // an empty list; "12 34\n" gives 12 and 34.
                    val content = tasksPath.readText().trim()
                    content.split(Regex("\\s+"))
                        .mapNotNull { chunk -> chunk.toLongOrNull() }
                }.getOrDefault(emptyList())
            }

            // Processes that vanish during the scan, or whose status lacks a numeric PPid, are
            // dropped by runCatching and mapNotNull instead of failing the scan.
            return (procRoot.listFiles() ?: emptyArray())
                .asSequence()
                .filter { file -> file.name.all(Char::isDigit) }
                .mapNotNull { file ->
                    runCatching {
                        val parentPid = File(file, "status").readText()
                            .lineSequence()
                            .firstOrNull { line -> line.startsWith("PPid:") }
                            ?.substringAfter(':')
                            ?.trim()
                            ?.toLongOrNull()
                        if (parentPid == pid) file.name.toLong() else null
                    }.getOrNull()
                }
                .sorted()
                .toList()
        }

        /**
         * Converts a server part into the app's message part according to its type string. It
         * returns null for parts with no id, for unknown types, and for file parts that yield no
         * image mime or source.
         */
        fun OpenCodePart.toMessagePart(messageId: String): MessagePart? {
            val partId = id ?: return null
            val partState: Map<String, JsonElement> = state ?: emptyMap()

            return when (type) {
                "reasoning" -> {
                    // Reasoning text is the first non-blank value among the part's text and the
                    // state's text, content and reasoning. Next comes the first detail array,
                    // among the three keys, whose object items yield non-blank text, content or
                    // summary, joined with no separator. If nothing is found the text is empty,
                    // and the part is still kept.
                    val reasoning = text?.takeIf { it.isNotBlank() }
                        ?: partState["text"]?.let { primitiveText(it) }?.takeIf { it.isNotBlank() }
                        ?: partState["content"]?.let { primitiveText(it) }?.takeIf { it.isNotBlank() }
                        ?: partState["reasoning"]?.let { primitiveText(it) }?.takeIf { it.isNotBlank() }
                        ?: listOf("reasoningDetails", "reasoning_details", "details").firstNotNullOfOrNull { key ->
                            (partState[key] as? JsonArray)
                                ?.mapNotNull { item ->
                                    val detail = item as? JsonObject ?: return@mapNotNull null
                                    detail["text"]?.let { primitiveText(it) }?.takeIf { it.isNotBlank() }
                                        ?: detail["content"]?.let { primitiveText(it) }?.takeIf { it.isNotBlank() }
                                        ?: detail["summary"]?.let { primitiveText(it) }?.takeIf { it.isNotBlank() }
                                }
                                ?.joinToString("")
                                ?.takeIf { it.isNotBlank() }
                        }
                        ?: ""
                    ReasoningPart(partId, reasoning)
                }
                "text" -> TextPart(partId, text ?: "")
                "tool" -> {
                    // For tools, the shown command is input's command field. Failing that, it is
                    // filePath followed by each other input entry as "key: value" on its own line,
                    // and failing that, every input entry in that form. Nested values print as
                    // JSON text: {"filePath":"a.kt","limit":20} gives "a.kt" and then "limit: 20".
                    // An absent or empty input gives null.
                    val input = partState["input"] as? JsonObject
                    val command = if (input != null && input.isNotEmpty()) {
                        input["command"]?.let { primitiveText(it) }
                            ?: input["filePath"]?.let { primitiveText(it) }?.let { path ->
                                val otherEntries = input.entries.filter { it.key != "filePath" }
                                if (otherEntries.isNotEmpty()) {
                                    path + "\n" + otherEntries.joinToString("\n") { (key, value) ->
                                        "$key: ${primitiveText(value) ?: value}"
                                    }
                                } else {
                                    path
                                }
                            }
                            ?: input.entries.joinToString("\n") { (key, value) ->
                                "$key: ${primitiveText(value) ?: value}"
                            }
                    } else {
                        null
                    }

                    val output = partState["output"]?.let { primitiveText(it) }
                    // Output longer than 4000 characters is cut to its first 4000 and marked as
                    // truncated; output of exactly 4000 is kept whole.
                    val truncated = output != null && output.length > 4000
                    val toolName = tool ?: "tool"

                    val todos: List<TodoItem> = if (toolName == "todowrite") {
                        ((partState["input"] as? JsonObject)?.get("todos") as? JsonArray)
                            ?.mapNotNull { item ->
                                val todo = item as? JsonObject ?: return@mapNotNull null
                                val content = todo["content"]?.let { primitiveText(it) } ?: return@mapNotNull null
                                TodoItem(
                                    content,
                                    todo["status"]?.let { primitiveText(it) } ?: "pending",
                                    todo["priority"]?.let { primitiveText(it) } ?: "medium",
                                )
                            }
                            ?: emptyList()
                    } else {
                        emptyList()
                    }

                    // A status string other than the four known ones, or no status at all, maps to
                    // UNKNOWN.
                    val status = when (partState["status"]?.let { primitiveText(it) }) {
                        "completed" -> ToolStatus.COMPLETED
                        "pending" -> ToolStatus.PENDING
                        "error" -> ToolStatus.ERROR
                        "running" -> ToolStatus.RUNNING
                        else -> ToolStatus.UNKNOWN
                    }

                    // The title is the non-blank state title, else the first line of the command,
                    // else null.
                    val title = partState["title"]?.let { primitiveText(it) }?.takeIf { it.isNotBlank() }
                        ?: command?.lineSequence()?.firstOrNull()
                    val shownOutput = if (truncated) output?.take(4000) else output
                    val error = partState["error"]?.let { primitiveText(it) }

                    ToolPart(partId, toolName, status, title, command, shownOutput, truncated, error, todos)
                }
                "patch" -> {
                    // The file list comes from the part's files field, else from the state's
                    // files. Array items may be plain strings or objects naming the file under
                    // path, file or filename, checked in that order. A map contributes its keys,
                    // and any other shape gives no files.
                    val files: List<String> = when (val filesValue = files ?: partState["files"]) {
                        is JsonArray -> filesValue.mapNotNull { item ->
                            when (item) {
                                is JsonPrimitive -> item.content
                                is JsonObject -> item["path"]?.let { primitiveText(it) }
                                    ?: item["file"]?.let { primitiveText(it) }
                                    ?: item["filename"]?.let { primitiveText(it) }
                                else -> null
                            }
                        }
                        is Map<*, *> -> filesValue.keys.mapNotNull { key -> key?.toString() }
                        else -> emptyList()
                    }
                    PatchPart(partId, messageId, files)
                }
                "file", "image" -> {
                    val source = url ?: ""
                    val imageMime = mime?.takeIf { it.startsWith("image/") }
                        ?: if (source.startsWith("data:")) {
                            mimeTypeOfDataUrl(source)
                        } else {
                            val withoutQuery = source.substringBefore('?')
                            val withoutFragment = withoutQuery.substringBefore('#')
                            when (withoutFragment.substringAfterLast('.').lowercase(Locale.ROOT)) {
                                "bmp" -> "image/bmp"
                                "gif" -> "image/gif"
                                "jpg" -> "image/jpeg"
                                "png" -> "image/png"
                                "svg" -> "image/svg+xml"
                                "jpeg" -> "image/jpeg"
                                "webp" -> "image/webp"
                                else -> null
                            }
                        }
                    // Returns null when no mime was found or when the source is blank, so such a
                    // part is not shown.
                    if (imageMime != null && !source.isBlank()) {
                        ImagePart(partId, imageMime, source, filename)
                    } else {
                        null
                    }
                }
                else -> null
            }
        }

        /**
         * Hosts a WebView in Compose. The view is built once, and url is loaded only in the
         * factory, so a later url argument does not navigate; update reapplies javaScriptEnabled
         * on each recomposition. The callbacks are read through rememberUpdatedState, so the
         * long-lived clients always call the latest lambdas passed in.
         */
        @Composable
        fun WebPage(
            url: String,
            modifier: Modifier,
            javaScriptEnabled: Boolean,
            onWebViewChanged: (WebView?) -> Unit,
            onDisposeWebView: ((WebView) -> Unit)? = null,
            onLoadStarted: ((String) -> Unit)? = null,
            onLoadFinished: (String) -> Unit,
            onLoadError: (Int, String, String) -> Unit,
            onTitleChanged: (String) -> Unit,
        ) {
            // Holds the created view so that the dispose block can reach it.
            val webView = remember { mutableStateOf<WebView?>(null) }
            val currentOnWebViewChanged = rememberUpdatedState(onWebViewChanged)
            val currentOnDisposeWebView = rememberUpdatedState(onDisposeWebView)
            val currentOnLoadStarted = rememberUpdatedState(onLoadStarted)
            val currentOnLoadFinished = rememberUpdatedState(onLoadFinished)
            val currentOnLoadError = rememberUpdatedState(onLoadError)
            val currentOnTitleChanged = rememberUpdatedState(onTitleChanged)

            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = javaScriptEnabled
                        // Forwards page start, page finish and errors through the four-argument
                        // onReceivedError, which carries the code, the description and the failing
                        // url.
                        webViewClient = object : WebViewClient() {
                            override fun onPageStarted(view: WebView, pageUrl: String, favicon: Bitmap?) {
                                currentOnLoadStarted.value?.invoke(pageUrl)
                            }

                            override fun onPageFinished(view: WebView, pageUrl: String) {
                                currentOnLoadFinished.value(pageUrl)
                            }

                            @Deprecated("Deprecated in Java")
                            override fun onReceivedError(
                                view: WebView,
                                errorCode: Int,
                                description: String,
                                failingUrl: String,
                            ) {
                                currentOnLoadError.value(errorCode, description, failingUrl)
                            }
                        }
                        webChromeClient = object : WebChromeClient() {
                            override fun onReceivedTitle(view: WebView, title: String) {
                                currentOnTitleChanged.value(title)
                            }
                        }
                        // The view is published after loading has begun, so onWebViewChanged gets
                        // a view that is already navigating.
                        loadUrl(url)
                        webView.value = this
                        currentOnWebViewChanged.value(this)
                    }
                },
                modifier = modifier,
                update = { view -> view.settings.javaScriptEnabled = javaScriptEnabled },
            )

            // Keyed on Unit, so the effect runs once and its cleanup runs only when the composable
            // leaves composition. The dispose callback sees the view before destroy, then the
            // holder is cleared and onWebViewChanged receives null.
            DisposableEffect(Unit) {
                onDispose {
                    webView.value?.let { view ->
                        currentOnDisposeWebView.value?.invoke(view)
                        view.destroy()
                    }
                    webView.value = null
                    currentOnWebViewChanged.value(null)
                }
            }
        }

        /**
         * Draws a full-width permission prompt: a header with a dismiss button, an icon and title
         * for kind, optional cards for the summary, the command and an interactive request, and an
         * error line with a retry button.
         */
        @Composable
        fun PermissionPromptCard(
            kind: PermissionKind,
            summary: String,
            command: String,
            detail: String,
            errorMessage: String?,
            request: PermissionRequest?,
            onDismiss: () -> Unit,
            onRetry: () -> Unit,
            onRespond: (String) -> Unit,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = stringResource(2131755131),
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        Text(
                            text = stringResource(2131755598),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    IconButton(onClick = onDismiss) {
                        Icon(imageVector = Icons.Filled.Close, contentDescription = null)
                    }
                }

                Surface(
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.16f),
                ) {
                    PermissionKindIcon(kind)
                }

                // The title is chosen by the ordinal of kind, and seven values, 0 to 6, are
                // mapped. Any larger ordinal throws NoWhenBranchMatchedException, so a new
                // constant in that enum needs a new branch here.
                val kindTitle = when (kind.ordinal) {
                    0 -> stringResource(2131756363)
                    1 -> stringResource(2131756364)
                    2 -> stringResource(2131756366)
                    3 -> stringResource(2131755841)
                    4 -> stringResource(2131756365)
                    5 -> stringResource(2131756361)
                    6 -> stringResource(2131756362)
                    else -> throw NoWhenBranchMatchedException()
                }
                Text(
                    text = kindTitle,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )

                // detail replaces summary whenever it is not blank, and the card is skipped when
                // both are blank.
                val shownSummary = if (detail.isBlank()) summary else detail
                if (!shownSummary.isBlank()) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.14f),
                        ),
                    ) {
                        Text(text = shownSummary, modifier = Modifier.padding(14.dp))
                    }
                }

                if (!command.isBlank()) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant,
                        ),
                    ) {
                        Text(text = command, modifier = Modifier.padding(14.dp))
                    }
                }

                // Answers given in the request content go straight to onRespond.
                if (request != null) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(18.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.1f),
                        ),
                    ) {
                        PermissionRequestContent(request, onRespond)
                    }
                }

                // The retry button carries only the refresh icon, with no text and no content
                // description.
                if (errorMessage != null) {
                    Text(text = errorMessage, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = onRetry) {
                        Icon(imageVector = refreshIcon(), contentDescription = null)
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))
            }
        }

        /**
         * Each icon getter returns its cached vector when present; otherwise it builds a 24 by 24
         * Material path once and stores it in its companion field. This one draws a plus: a
         * vertical bar from x 11 to 13 spanning y 5 to 19, crossed by a horizontal bar of the same
         * width.
         */
        fun addIcon(): ImageVector {
            cachedAddIcon?.let { return it }
            return materialIcon(name = "Filled.Add") {
                materialPath {
                    moveTo(x = 19.0f, y = 13.0f)
                    horizontalLineToRelative(-6.0f)
                    verticalLineToRelative(6.0f)
                    horizontalLineToRelative(-2.0f)
                    verticalLineToRelative(-6.0f)
                    horizontalLineTo(5.0f)
                    verticalLineToRelative(-2.0f)
                    horizontalLineToRelative(6.0f)
                    verticalLineTo(5.0f)
                    horizontalLineToRelative(2.0f)
                    verticalLineToRelative(6.0f)
                    horizontalLineToRelative(6.0f)
                    verticalLineToRelative(2.0f)
                    close()
                }
            }.also { cachedAddIcon = it }
        }

        /**
         * Draws a monitor: a rounded outer frame with a base bar across the full 24 width, plus a
         * second subpath tracing the screen area from 4,6 to 20,16.
         */
        fun computerIcon(): ImageVector {
            cachedComputerIcon?.let { return it }
            return materialIcon(name = "Filled.Computer") {
                materialPath {
                    moveTo(x = 20.0f, y = 18.0f)
                    curveToRelative(
                        dx1 = 1.1f,
                        dy1 = 0.0f,
                        dx2 = 1.99f,
                        dy2 = -0.9f,
                        dx3 = 1.99f,
                        dy3 = -2.0f,
                    )
                    lineTo(22.0f, 6.0f)
                    curveToRelative(
                        dx1 = 0.0f,
                        dy1 = -1.1f,
                        dx2 = -0.9f,
                        dy2 = -2.0f,
                        dx3 = -2.0f,
                        dy3 = -2.0f,
                    )
                    horizontalLineTo(x = 4.0f)
                    curveToRelative(
                        dx1 = -1.1f,
                        dy1 = 0.0f,
                        dx2 = -2.0f,
                        dy2 = 0.9f,
                        dx3 = -2.0f,
                        dy3 = 2.0f,
                    )
                    verticalLineToRelative(10.0f)
                    curveToRelative(
                        dx1 = 0.0f,
                        dy1 = 1.1f,
                        dx2 = 0.9f,
                        dy2 = 2.0f,
                        dx3 = 2.0f,
                        dy3 = 2.0f,
                    )
                    horizontalLineTo(x = 0.0f)
                    verticalLineToRelative(2.0f)
                    horizontalLineToRelative(24.0f)
                    verticalLineToRelative(-2.0f)
                    horizontalLineToRelative(-4.0f)
                    close()
                    moveTo(x = 4.0f, y = 6.0f)
                    horizontalLineToRelative(16.0f)
                    verticalLineToRelative(10.0f)
                    horizontalLineTo(x = 4.0f)
                    verticalLineTo(y = 6.0f)
                    close()
                }
            }.also { cachedComputerIcon = it }
        }

        /**
         * Draws a circular arc around the centre 12,12 that ends in an arrowhead triangle with
         * corners at 13,11, 20,11 and 20,4.
         */
        fun refreshIcon(): ImageVector {
            cachedRefreshIcon?.let { return it }
            return materialIcon(name = "Filled.Refresh") {
                materialPath {
                    moveTo(x = 17.65f, y = 6.35f)
                    curveTo(
                        x1 = 16.2f,
                        y1 = 4.9f,
                        x2 = 14.21f,
                        y2 = 4.0f,
                        x3 = 12.0f,
                        y3 = 4.0f,
                    )
                    curveToRelative(
                        dx1 = -4.42f,
                        dy1 = 0.0f,
                        dx2 = -7.99f,
                        dy2 = 3.58f,
                        dx3 = -7.99f,
                        dy3 = 8.0f,
                    )
                    reflectiveCurveToRelative(dx1 = 3.57f, dy1 = 8.0f, dx2 = 7.99f, dy2 = 8.0f)
                    curveToRelative(
                        dx1 = 3.73f,
                        dy1 = 0.0f,
                        dx2 = 6.84f,
                        dy2 = -2.55f,
                        dx3 = 7.73f,
                        dy3 = -6.0f,
                    )
                    horizontalLineToRelative(-2.08f)
                    curveToRelative(
                        dx1 = -0.82f,
                        dy1 = 2.33f,
                        dx2 = -3.04f,
                        dy2 = 4.0f,
                        dx3 = -5.65f,
                        dy3 = 4.0f,
                    )
                    curveToRelative(
                        dx1 = -3.31f,
                        dy1 = 0.0f,
                        dx2 = -6.0f,
                        dy2 = -2.69f,
                        dx3 = -6.0f,
                        dy3 = -6.0f,
                    )
                    reflectiveCurveToRelative(dx1 = 2.69f, dy1 = -6.0f, dx2 = 6.0f, dy2 = -6.0f)
                    curveToRelative(
                        dx1 = 1.66f,
                        dy1 = 0.0f,
                        dx2 = 3.14f,
                        dy2 = 0.69f,
                        dx3 = 4.22f,
                        dy3 = 1.78f,
                    )
                    lineTo(x = 13.0f, y = 11.0f)
                    horizontalLineToRelative(7.0f)
                    verticalLineTo(y = 4.0f)
                    lineToRelative(-2.35f, 2.35f)
                    close()
                }
            }.also { cachedRefreshIcon = it }
        }

        /**
         * Draws a pencil: a diagonal body from the corner at 3,21 up to 17.81,9.94, and a separate
         * cap with rounded corners near 20.71,7.04.
         */
        fun editIcon(): ImageVector {
            cachedEditIcon?.let { return it }
            return materialIcon(name = "Filled.Edit") {
                materialPath {
                    moveTo(x = 3.0f, y = 17.25f)
                    verticalLineTo(21.0f)
                    horizontalLineToRelative(3.75f)
                    lineTo(17.81f, 9.94f)
                    lineToRelative(-3.75f, -3.75f)
                    lineTo(x = 3.0f, y = 17.25f)
                    close()
                    moveTo(x = 20.71f, y = 7.04f)
                    curveToRelative(
                        dx1 = 0.39f,
                        dy1 = -0.39f,
                        dx2 = 0.39f,
                        dy2 = -1.02f,
                        dx3 = 0.0f,
                        dy3 = -1.41f,
                    )
                    lineToRelative(-2.34f, -2.34f)
                    curveToRelative(
                        dx1 = -0.39f,
                        dy1 = -0.39f,
                        dx2 = -1.02f,
                        dy2 = -0.39f,
                        dx3 = -1.41f,
                        dy3 = 0.0f,
                    )
                    lineToRelative(-1.83f, 1.83f)
                    lineToRelative(3.75f, 3.75f)
                    lineToRelative(1.83f, -1.83f)
                    close()
                }
            }.also { cachedEditIcon = it }
        }

        /**
         * Draws three dots of radius 2 stacked at x 12, centred at y 6, 12 and 18.
         */
        fun moreVertIcon(): ImageVector {
            cachedMoreVertIcon?.let { return it }
            return materialIcon(name = "Filled.MoreVert") {
                materialPath {
                    moveTo(x = 12.0f, y = 8.0f)
                    curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    reflectiveCurveToRelative(dx1 = -0.9f, dy1 = -2.0f, dx2 = -2.0f, dy2 = -2.0f)
                    reflectiveCurveToRelative(dx1 = -2.0f, dy1 = 0.9f, dx2 = -2.0f, dy2 = 2.0f)
                    reflectiveCurveToRelative(dx1 = 0.9f, dy1 = 2.0f, dx2 = 2.0f, dy2 = 2.0f)
                    close()
                    moveTo(x = 12.0f, y = 10.0f)
                    curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                    reflectiveCurveToRelative(dx1 = 0.9f, dy1 = 2.0f, dx2 = 2.0f, dy2 = 2.0f)
                    reflectiveCurveToRelative(dx1 = 2.0f, dy1 = -0.9f, dx2 = 2.0f, dy2 = -2.0f)
                    reflectiveCurveToRelative(dx1 = -0.9f, dy1 = -2.0f, dx2 = -2.0f, dy2 = -2.0f)
                    close()
                    moveTo(x = 12.0f, y = 16.0f)
                    curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                    reflectiveCurveToRelative(dx1 = 0.9f, dy1 = 2.0f, dx2 = 2.0f, dy2 = 2.0f)
                    reflectiveCurveToRelative(dx1 = 2.0f, dy1 = -0.9f, dx2 = 2.0f, dy2 = -2.0f)
                    reflectiveCurveToRelative(dx1 = -0.9f, dy1 = -2.0f, dx2 = -2.0f, dy2 = -2.0f)
                    close()
                }
            }.also { cachedMoreVertIcon = it }
        }

        /**
         * Draws a five-pointed star polygon with its top point at 12,2 and its lower points at
         * 5.82,21 and 18.18,21.
         */
        fun starIcon(): ImageVector {
            cachedStarIcon?.let { return it }
            return materialIcon(name = "Filled.Star") {
                materialPath {
                    moveTo(x = 12.0f, y = 17.27f)
                    lineTo(x = 18.18f, y = 21.0f)
                    lineToRelative(-1.64f, -7.03f)
                    lineTo(x = 22.0f, y = 9.24f)
                    lineToRelative(-7.19f, -0.61f)
                    lineTo(x = 12.0f, y = 2.0f)
                    lineTo(x = 9.19f, y = 8.63f)
                    lineTo(x = 2.0f, y = 9.24f)
                    lineToRelative(5.46f, 4.73f)
                    lineTo(x = 5.82f, y = 21.0f)
                    close()
                }
            }.also { cachedStarIcon = it }
        }

        /**
         * Gives the bits a dimension needs in packed Constraints: under 8191 takes 13, under 32767
         * takes 15, under 65535 takes 16 and under 262143 takes 18. Negative sizes take 13, and
         * 255 for anything larger makes the 31-bit check in constraintsOf fail.
         */
        fun sizeBitsFor(size: Int): Int = when {
            size < 8191 -> 13
            size < 32767 -> 15
            size < 65535 -> 16
            size < 262143 -> 18
            else -> 255
        }

        /**
         * Gives the largest value the other dimension may take once this one is stored: a size
         * under 8191 leaves room for 262142, while one under 262143 leaves only 8190, and larger
         * sizes throw. The pairs are 13 bits with 18, 15 with 16, 16 with 15 and 18 with 13, each
         * adding up to 31.
         */
        fun maxSizeFor(size: Int): Int = when {
            size < 8191 -> 262142
            size < 32767 -> 65534
            size < 65535 -> 32766
            size < 262143 -> 8190
            else -> throw IllegalArgumentException("Can't represent a size of $size in Constraints")
        }

        /**
         * True for code points in Unicode's seven punctuation general categories; symbols such as
         * '+' or '$' do not count as punctuation under this test.
         */
        fun isPunctuation(codePoint: Int): Boolean {
            return when (Character.getType(codePoint)) {
                Character.CONNECTOR_PUNCTUATION.toInt(),
                Character.DASH_PUNCTUATION.toInt(),
                Character.END_PUNCTUATION.toInt(),
                Character.FINAL_QUOTE_PUNCTUATION.toInt(),
                Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
                Character.OTHER_PUNCTUATION.toInt(),
                Character.START_PUNCTUATION.toInt(),
                    -> true
                else -> false
            }
        }

        /**
         * Adds synthetic bold or italic to a platform Typeface when the loaded font does not match
         * the request; a value that is not a Typeface is returned unchanged.
         */
        fun resolveTypeface(
            fontSynthesis: FontSynthesis,
            typeface: Any,
            font: Font,
            requestedWeight: FontWeight,
            requestedStyle: FontStyle,
        ): Any {
            if (typeface !is Typeface) return typeface

            // Weight is synthesized only when synthesis allows it, the request is W600 or more,
            // and the font itself is below W600. Asking W700 of a W400 font qualifies; asking
            // W500, or using a W600 font, does not.
            val needsWeight =
                (fontSynthesis == FontSynthesis.All || fontSynthesis == FontSynthesis.Weight) &&
                        font.weight != requestedWeight &&
                        requestedWeight >= FontWeight.W600 &&
                        font.weight.weight < FontWeight.W600.weight

            // Italic is synthesized whenever synthesis allows it and the styles differ, which
            // includes asking for Normal from an italic font.
            val needsItalic =
                (fontSynthesis == FontSynthesis.All || fontSynthesis == FontSynthesis.Style) &&
                        requestedStyle != font.style

            if (!needsItalic && !needsWeight) return typeface

            // Before API 28 only the four style constants exist, so any synthesized weight becomes
            // plain BOLD, and an unneeded or Normal style leaves italic off. From API 28 on, the
            // exact requested weight and italic flag are passed, and the font's own values are
            // kept for whatever needs no synthesis.
            return if (Build.VERSION.SDK_INT < 28) {
                val italic = needsItalic && requestedStyle == FontStyle.Italic

                val style = when {
                    italic && needsWeight -> Typeface.BOLD_ITALIC
                    needsWeight -> Typeface.BOLD
                    italic -> Typeface.ITALIC
                    else -> Typeface.NORMAL
                }

                Typeface.create(typeface, style)
            } else {
                Typeface.create(
                    typeface,
                    if (needsWeight) requestedWeight.weight else font.weight.weight,
                    if (needsItalic) requestedStyle == FontStyle.Italic else font.style == FontStyle.Italic,
                )
            }
        }

        /**
         * True only when the list is non-null and selectablePrimaryAgents returns at least one
         * agent.
         */
        fun hasPrimaryAgents(agents: List<OpenCodeAgent>?): Boolean {
            return agents?.selectablePrimaryAgents().orEmpty().isNotEmpty()
        }

        /**
         * Converts a text size to pixels. For Sp, the density's own conversion is used unless its
         * font scale is above 1.05. Em multiplies the value by fontScale, so 1.5em with fontScale
         * 16 gives 24, and units other than Sp and Em give NaN.
         */
        fun toPixels(rawValue: TextUnit, fontScale: Float, density: Density): Float {
            return when (rawValue.type) {
                TextUnitType.Sp -> {
                    if (!(density.fontScale > 1.05)) {
                        with(density) { rawValue.toPx() }
                    } else {
                        rawValue.value / with(density) { fontScale.toSp() }.value * fontScale
                    }
                }
                TextUnitType.Em -> rawValue.value * fontScale
                else -> Float.NaN
            }
        }

        /**
         * Colours the range from start to end with the colour's ARGB value, and Color.Unspecified
         * adds no span. Exclusive-exclusive spans do not grow when text is inserted at either
         * edge.
         */
        fun applyForegroundSpan(
            target: Spannable,
            color: Color,
            start: Int,
            end: Int,
        ) {
            if (color != Color.Unspecified) {
                target.setSpan(
                    ForegroundColorSpan(color.toArgb()),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }

        /**
         * An Sp size becomes an AbsoluteSizeSpan in whole pixels, because false marks the size as
         * pixels rather than dip. An Em size becomes a RelativeSizeSpan that scales the
         * surrounding size, so 1.25em gives 125 percent. Other units add no span.
         */
        fun applySizeSpan(
            target: Spannable,
            rawValue: TextUnit,
            density: Density,
            start: Int,
            end: Int,
        ) {
            when (rawValue.type) {
                TextUnitType.Sp -> {
                    target.setSpan(
                        AbsoluteSizeSpan(with(density) { rawValue.toPx() }.roundToInt(), false),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
                TextUnitType.Em -> {
                    target.setSpan(
                        RelativeSizeSpan(rawValue.value),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
            }
        }
    }

    /**
     * Each typed element method calls encodeElement with the descriptor and index first, and then
     * the value method. With the defaults below, Boolean and Double elements still throw unless a
     * subclass overrides encodeBoolean or encodeDouble.
     */
    override fun encodeBooleanElement(
        descriptor: SerialDescriptor,
        index: Int,
        value: Boolean,
    ) {
        encodeElement(descriptor, index)
        encodeBoolean(value)
    }

    override fun encodeDoubleElement(
        descriptor: SerialDescriptor,
        index: Int,
        value: Double,
    ) {
        encodeElement(descriptor, index)
        encodeDouble(value)
    }

    /**
     * Runs before every element value with its descriptor and index; each subclass implements it.
     */
    abstract fun encodeElement(descriptor: SerialDescriptor, index: Int)

    /**
     * An inline element is announced like any other element, then encoded with the element's own
     * descriptor rather than the parent's.
     */
    override fun encodeInlineElement(descriptor: SerialDescriptor, index: Int): Encoder {
        encodeElement(descriptor, index)
        return encodeInline(descriptor.getElementDescriptor(index))
    }

    override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) {
        encodeElement(descriptor, index)
        encodeInt(value)
    }

    override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) {
        encodeElement(descriptor, index)
        encodeLong(value)
    }

    override fun <T> encodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T,
    ) {
        encodeElement(descriptor, index)
        encodeSerializableValue(serializer, value)
    }

    override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) {
        encodeElement(descriptor, index)
        encodeString(value)
    }

    /**
     * Default for every primitive value method in this class; the message names the value's class
     * and the concrete encoder class.
     */
    open fun encodeUnsupported(value: Any) {
        throw SerializationException("Non-serializable ${value::class} is not supported by ${this::class} encoder")
    }

    /**
     * Nested structures return this same encoder, and endStructure does nothing, so subclasses see
     * nesting only through the encodeElement calls.
     */
    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder = this

    override fun endStructure(descriptor: SerialDescriptor) = Unit

    /**
     * A serializer that accepts null receives the value as it is, null included. Otherwise null
     * goes to encodeNull and a non-null value goes to the plain serializer. The unchecked cast
     * follows from the descriptor stating that the serializer is nullable.
     */
    override fun <T : Any> encodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        serializer: SerializationStrategy<T>,
        value: T?,
    ) {
        encodeElement(descriptor, index)

        if (serializer.descriptor.isNullable) {
            @Suppress("UNCHECKED_CAST")
            encodeSerializableValue(serializer as SerializationStrategy<T?>, value)
        } else if (value == null) {
            encodeNull()
        } else {
            encodeSerializableValue(serializer, value)
        }
    }

    override fun encodeDouble(value: Double) = encodeUnsupported(value)

    override fun encodeShort(value: Short) = encodeUnsupported(value)

    /**
     * Elements are written even when they hold their default values.
     */
    override fun shouldEncodeElementDefault(descriptor: SerialDescriptor, index: Int): Boolean = true

    override fun encodeByte(value: Byte) = encodeUnsupported(value)

    override fun encodeBoolean(value: Boolean) = encodeUnsupported(value)

    /**
     * Subclasses supply the encoder for inline values; encodeInlineElement calls it after
     * encodeElement.
     */
    abstract override fun encodeInline(descriptor: SerialDescriptor): Encoder

    override fun encodeInt(value: Int) = encodeUnsupported(value)

    /**
     * An enum passes its ordinal index, an Int, to encodeUnsupported, so the error names Int
     * rather than the enum.
     */
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) = encodeUnsupported(index)

    override fun encodeFloat(value: Float) = encodeUnsupported(value)

    abstract fun finish()

    override fun encodeLong(value: Long) = encodeUnsupported(value)

    override fun encodeChar(value: Char) = encodeUnsupported(value)

    /**
     * Hands the value to its serializer, which calls back into this encoder's structure, element
     * and value methods.
     */
    override fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        serializer.serialize(this, value)
    }

    override fun encodeString(value: String) = encodeUnsupported(value)
}
