/*
 * Builds typefaces from font resources and font entries, and supplies a set of static helpers and
 * Compose screens for an agent's settings and its session drawer. Subclasses of the abstract base
 * provide the two typeface factories, while the base handles temp-file loading and closest-style
 * matching. In the companion, findUnknownWords checks a phrase against a model vocabulary through
 * readWordListSymbols or readFstWordSymbols, and the latter reads each entry through readSymbol.
 * trimToolOutputs uses exceedsBudget to shrink message parts. The settings UI descends from
 * ClaudeCodeSection into ClaudeInstalledContent and its sign-in, permission and update pieces, and
 * the drawer descends from SessionList to SessionCard, SessionMenu and SessionMenuItem.
 */
package app.settings3

import agents.AgentInfo
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.widget.EdgeEffect
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.PullRequestStatus
import common.FolderIcon
import edge.EdgeEffectApi21
import edge.EdgeEffectApi31
import fontcontract.FontEntry
import fontresources.FamilyResourceEntry
import fontstyle.FontStyleReader
import git.GitSummary
import icons.DeleteIcon
import icons.ExpandLessIcon
import icons.ExpandMoreIcon
import model.AgentPreset
import model.ArchiveIcon
import model.AuthAwaitingCode
import model.AuthFailed
import model.AuthIdle
import model.AuthSignedIn
import model.AuthStarting
import model.AuthVerifying
import app.runtime.ClaudeCodeUiState
import model.ExtraActionIcon
import model.InfoIcon
import model.InstallDone
import model.InstallFailed
import model.InstallIdle
import app.runtime.InstallStep
import model.PermissionMode
import model.UpToDate
import model.UpdateAvailable
import model.UpdateInfo
import pooling.ContainerListenerHolder
import sessions.SessionItem
import sessions.SessionMenuActions
import speech.PhraseNormalizer
import theme.CodeFontFamily
import vectors.PinIcon
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Base for typeface factories: subclasses implement the resource-entry and font-entry paths, and
 * can reuse the temp-file loader and the weight/italic matcher defined here.
 */
abstract class ClaudeScreens {

    constructor() {
        ConcurrentHashMap<Any, Any>()
    }

    constructor(marker: Int)

    /**
     * Subclasses build a typeface from one family resource entry; the nullable return lets them
     * report that nothing could be built.
     */
    abstract fun createFromResourceEntry(context: Context, entry: FamilyResourceEntry, resources: Resources, cookie: Int): Typeface?

    abstract fun createFromFontInfo(context: Context, entries: Array<FontEntry>, resID: Int): Typeface?

    open fun createFromFontInfoWithFallback(context: Context, fontInfos: List<*>, resId: Int): Typeface? {
        // error() throws IllegalStateException, so this base version has no fallback; only a
        // subclass that overrides it can serve the call.
        error("createFromFontInfoWithFallback must only be called on API 29+")
    }

    /**
     * Copies resource i into a temp file and loads the typeface from that file's path; the path
     * and style arguments are not read here.
     */
    open fun createFromResourcesFontFile(context: Context, resources: Resources, i: Int, path: String?, style: Int): Typeface? {
        // Without a temp file there is nothing to load from, so the method returns null before the
        // try, and the finally block has no file to delete.
        val tmpFile = FontFiles.getTempFile(context) ?: return null
        return try {
            // A return inside try still runs finally, so a failed copy also deletes the temp file.
            if (!FontFiles.copyToFile(tmpFile, resources, i)) return null
            // Runs before finally, so the temp file is deleted only after the typeface object has
            // been created from it.
            Typeface.createFromFile(tmpFile.path)
        } catch (e: RuntimeException) {
            // A RuntimeException from either step becomes a null result; any other throwable still
            // propagates, but finally deletes the file first.
            null
        } finally {
            tmpFile.delete()
        }
    }

    /**
     * Picks the entry closest to the wanted style by scoring score = 2 × |weight − target| + (1 if
     * italic differs). The lowest score wins, ties keep the earlier entry because the comparison
     * is strict, and an empty array gives null. Example: targetPrio 3 sets weight 700 and wants
     * italic, so (700, upright) scores 1 and (600, italic) scores 200, and the first entry wins.
     * Because a weight gap of even 1 costs 2, the italic flag only decides between entries of
     * equal weight.
     */
    open fun findBestInfo(entries: Array<FontEntry>, targetPrio: Int): FontEntry? {
        // Supplies the weight and the italic flag of each candidate entry.
        val familyAxes = FontStyleReader(29)
        // Bit 0 of targetPrio chooses the target weight: clear gives 400, set gives 700. Bit 1 set
        // means an italic face is wanted.
        val wantAttr = (targetPrio and 1) == 0
        val italicAttr = (targetPrio and 2) != 0
        val targetWeight = if (wantAttr) 400 else 700
        var best: FontEntry? = null
        var bestScore = Int.MAX_VALUE
        for (candidate in entries) {
            val weightDiff = abs(familyAxes.weightOf(candidate) - targetWeight)
            val italicPen = if (familyAxes.isItalic(candidate) == italicAttr) 0 else 1
            val score = 2 * weightDiff + italicPen
            // best == null accepts the first candidate outright, so any non-empty array yields a
            // non-null result.
            if (best == null || bestScore > score) {
                best = candidate
                bestScore = score
            }
        }
        return best
    }

    companion object {

        /** Subtracts the text size of [element] from [budget]; true once the budget is used up. */
        @JvmStatic
        fun exceedsBudget(budget: Ref.IntRef, element: JsonElement): Boolean {
            // The budget is shared through the IntRef, so one running total spans the whole tree.
            // A primitive costs its content length, so numbers and booleans are counted as text.
            // JsonNull costs nothing, and an object key costs its own length before its value is
            // measured. Example: a budget of 10 and {"ab":"xyz"} go 10 → 8 → 5, so the result is
            // false with 5 left.
            when (element) {
                is JsonPrimitive -> {
                    if (element !is JsonNull) {
                        budget.element -= element.content.length
                    }
                }
                is JsonArray -> {
                    // The array loop stops at the first child that empties the budget, so the rest
                    // of a large array is never walked.
                    for (child in element) {
                        if (exceedsBudget(budget, child)) return true
                    }
                }
                is JsonObject -> {
                    for ((key, value) in element) {
                        budget.element -= key.length
                        // Checks the budget right after charging the key, so an overlong key ends
                        // the walk without visiting its value.
                        if (budget.element < 0 || exceedsBudget(budget, value)) return true
                    }
                }
            }
            // Reached after a full walk or for a primitive; the early returns leave the IntRef at
            // some negative value, and callers here only use the boolean.
            return budget.element < 0
        }

        /**
         * Returns the stretch distance of an edge effect. It delegates on API 31 and later, and
         * below that it reports 0f without touching the effect.
         */
        @JvmStatic
        fun getDistance(effect: EdgeEffect): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectApi31.getDistance(effect)
            }
            return 0f
        }

        /**
         * Looks up android.text.EmojiConsistency.getEmojiConsistencySet by reflection, so the code
         * runs on platforms that lack the class. A missing class or method, a null result, or any
         * throwable gives an empty set.
         */
        @JvmStatic
        fun getEmojiConsistencySet(): Set<*> {
            return try {
                // invoke(null) fits a static method; a null return goes straight to the empty set
                // through the elvis.
                val result = Class.forName("android.text.EmojiConsistency")
                    .getMethod("getEmojiConsistencySet")
                    .invoke(null) ?: return emptySet<Any>()
                val set = result as Set<*>
                // The set is returned only if every element is an IntArray, so a caller never sees
                // a mixed or unexpected element type. If the result is not a Set at all, the cast
                // throws, and the catch below turns that into an empty set.
                if (set.all { it is IntArray }) set else emptySet<Any>()
            } catch (e: Throwable) {
                emptySet<Any>()
            }
        }

        /**
         * Lazily attaches one holder to the view under the R.id.consumed_autofill_ids tag, and
         * later calls return that same instance. If the tag already holds another type, the
         * safe-typed cast throws ClassCastException.
         */
        @JvmStatic
        fun getOrCreateViewState(view: View): ContainerListenerHolder = view.getTag(R.id.consumed_autofill_ids) as ContainerListenerHolder?
            ?: ContainerListenerHolder().also { view.setTag(R.id.consumed_autofill_ids, it) }

        /** True when all four corners share one circular radius. */
        @JvmStatic
        fun isSimpleRoundRect(rect: RoundRect): Boolean {
            // Compares with exact float equality, so every corner must have x == y and match the
            // top-left radius. Example: radii of (8, 8) on all four corners give true, while a
            // top-left of (8, 4) gives false.
            val radius = rect.topLeftCornerRadius
            return radius.x == radius.y &&
                radius.x == rect.topRightCornerRadius.x && radius.x == rect.topRightCornerRadius.y &&
                radius.x == rect.bottomRightCornerRadius.x && radius.x == rect.bottomRightCornerRadius.y &&
                radius.x == rect.bottomLeftCornerRadius.x && radius.x == rect.bottomLeftCornerRadius.y
        }

        /**
         * Applies a pull to an edge effect and returns the distance it consumed. API 31 and later
         * ask the platform for the consumed amount.
         */
        @JvmStatic
        fun onPullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                return EdgeEffectApi31.onPullDistance(effect, deltaDistance, displacement)
            }
            // Older effects have no consumed-distance result, so the full deltaDistance is
            // reported as if the whole pull were consumed.
            EdgeEffectApi21.onPull(effect, deltaDistance, displacement)
            return deltaDistance
        }

        /** Turns the collected diff of the current file into a change entry and clears the buffer. */
        @JvmStatic
        fun flushFileChange(currentPath: Ref.ObjectRef<String?>, diff: StringBuilder, changes: ArrayList<OpenCodeFileChange>) {
            // With no current path the method returns early and leaves the diff buffer untouched,
            // so its text carries into whatever path is set next.
            val path = currentPath.element ?: return
            val patch = diff.toString()
            // A line counts as an addition when it starts with + but not +++, which skips the
            // new-file header. Example: "--- a", "+++ b", "-x", "+y", "+z" give 2 additions and 1
            // deletion.
            val additions = patch.lineSequence().count { it.startsWith("+") && !it.startsWith("+++") }
            val deletions = patch.lineSequence().count { it.startsWith("-") && !it.startsWith("---") }
            // The path, addition count and deletion count are each passed twice, and the status is
            // always "modified".
            changes.add(OpenCodeFileChange(path, path, patch, additions, deletions, additions, deletions, "modified"))
            // Emptying the buffer lets the caller reuse it for the next file's lines.
            diff.setLength(0)
        }

        /** Reads a little-endian length-prefixed UTF-8 string. */
        @JvmStatic
        @Throws(IOException::class)
        fun readSymbol(stream: DataInputStream): String {
            // DataInputStream.readInt reads big-endian, and reverseBytes turns that into the
            // little-endian value stored in the stream.
            val length = Integer.reverseBytes(stream.readInt())
            // Rejects negative or oversized lengths with IllegalArgumentException before any array
            // is allocated.
            require(length in 0..4096) { "Implausible symbol length $length" }
            val bytes = ByteArray(length)
            // readFully throws EOFException when the stream ends before length bytes have been
            // read.
            stream.readFully(bytes)
            return String(bytes, Charsets.UTF_8)
        }

        /** Collects the wanted words found in the word symbol table of an OpenFst archive. */
        @JvmStatic
        @Throws(IOException::class)
        fun readFstWordSymbols(input: BufferedInputStream, wanted: Set<String>): LinkedHashSet<String> {
            // Reads the header in a fixed order: a magic int, two discarded strings, a discarded
            // int, a flags int, 32 skipped bytes, a second magic int, a discarded string and a
            // discarded long. It then reads the entry count. Each entry is a string followed by a
            // long key, and every read is little-endian through readSymbol or reverseBytes.
            val stream = DataInputStream(input)
            require(Integer.reverseBytes(stream.readInt()) == 2125659606) { "Not an OpenFst archive" }
            readSymbol(stream)
            readSymbol(stream)
            Integer.reverseBytes(stream.readInt())
            // Bit 0 of the flags int must be set. Otherwise no symbol table follows, and the
            // method stops with IllegalArgumentException.
            require((Integer.reverseBytes(stream.readInt()) and 1) != 0) { "The archive carries no word symbols" }
            stream.readFully(ByteArray(32))
            require(Integer.reverseBytes(stream.readInt()) == 2125658996) { "Not an OpenFst symbol table" }
            readSymbol(stream)
            java.lang.Long.reverseBytes(stream.readLong())
            val count = java.lang.Long.reverseBytes(stream.readLong())
            // Bounds the count so a corrupt header cannot drive a near-endless loop.
            require(count in 0L..10000000L) { "Implausible symbol count $count" }
            val found = LinkedHashSet<String>()
            var index = 0L
            // Stops as soon as every wanted word has been seen, so only the needed prefix of the
            // table is read. An empty wanted set ends the loop at once with an empty result.
            while (index < count && found.size != wanted.size) {
                val symbol = readSymbol(stream)
                // The long key of each entry is read only to advance the stream to the next entry.
                java.lang.Long.reverseBytes(stream.readLong())
                if (wanted.contains(symbol)) {
                    // LinkedHashSet keeps the words in table order and ignores repeated entries.
                    found.add(symbol)
                }
                index++
            }
            return found
        }

        /** Collects the wanted words listed in the first column of a words file. */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun readWordListSymbols(file: File, wanted: Set<String>): LinkedHashSet<String> {
            // Only the text before the first space is compared, so a line without a space is
            // matched whole, and a tab-separated line is also matched whole.
            val found = LinkedHashSet<String>()
            // use closes the reader on every exit. A missing file makes FileInputStream throw
            // FileNotFoundException before the reader exists.
            BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8), 8192).use { reader ->
                for (line in reader.lineSequence()) {
                    val word = line.substringBefore(' ')
                    if (wanted.contains(word)) {
                        found.add(word)
                    }
                    // Ends the scan once every wanted word is found. With an empty wanted set this
                    // happens after the first line.
                    if (found.size == wanted.size) break
                }
            }
            return found
        }

        /**
         * A user-made preset shows its stored name. A built-in preset with one of four known ids
         * shows a localized string, and any other built-in id falls back to its name.
         */
        @JvmStatic
        @Composable
        fun presetDisplayName(preset: AgentPreset): String {
            if (!preset.builtIn) return preset.name
            return when (preset.id) {
                "coding" -> stringResource(2131756250)
                "debug" -> stringResource(2131756252)
                "research" -> stringResource(2131756254)
                "creative" -> stringResource(2131756251)
                else -> preset.name
            }
        }

        /** Converts the unsigned value held in [value] to a double. */
        @JvmStatic
        fun unsignedToDouble(value: Long): Double = (value ushr 11).toDouble() * 2048 + (value and 0x7ffL)

        /**
         * Returns the words of [phrase] missing from the model's vocabulary,
         * or null when the vocabulary can't be read.
         */
        @JvmStatic
        fun findUnknownWords(modelDir: File, phrase: String): List<String>? {
            // Blank pieces are dropped, so runs of spaces in the normalized text produce no empty
            // words. A phrase with no words returns an empty list without touching any file.
            val words = PhraseNormalizer.normalize(phrase).split(' ').filter { !it.isBlank() }
            if (words.isEmpty()) return emptyList()
            val wanted = words.toSet()
            val wordsFile = File(modelDir, "graph/words.txt")
            // words.txt is preferred whenever it exists. If that read fails, the result is null
            // and the archive is not tried.
            val known: Set<String>? = if (wordsFile.isFile) {
                // runCatching turns any failure, including the IllegalArgumentException from the
                // require checks, into null, which reports an unreadable vocabulary.
                runCatching { readWordListSymbols(wordsFile, wanted) }.getOrNull()
            } else {
                val fstFile = File(modelDir, "graph/Gr.fst")
                if (fstFile.isFile) {
                    runCatching {
                        BufferedInputStream(FileInputStream(fstFile), 8192).use { readFstWordSymbols(it, wanted) }
                    }.getOrNull()
                } else {
                    // Neither vocabulary file exists, so the caller gets null rather than a list
                    // claiming every word is unknown.
                    null
                }
            }
            if (known == null) return null
            // Keeps phrase order and removes repeats. Example: words open, the, the, zork with
            // known {open, the} give [zork].
            return words.filter { !known.contains(it) }.distinct()
        }

        /** Shortens oversized tool outputs so the message stays small enough to keep. */
        @JvmStatic
        fun OpenCodeMessage.trimToolOutputs(): OpenCodeMessage {
            // Set only when some part is replaced, so an untouched message is returned as the same
            // instance and callers can tell by reference that nothing changed.
            var changed = false
            val trimmedParts = parts.map { part ->
                val newPart = run {
                    // return@run leaves only the run block and hands the unchanged part to map;
                    // non-tool parts and parts without state or output are kept as they are.
                    if (part.type != "tool") return@run part
                    val state = part.state ?: return@run part
                    val output = state["output"] ?: return@run part
                    if (output is JsonPrimitive && output.isString) {
                        val content = output.content
                        if (content.length <= 16000) {
                            part
                        } else {
                            // Keeps the end of the output. Example: 20000 characters keep indices
                            // 4000 to 19999.
                            var tail = content.takeLast(16000)
                            // If the cut lands between a surrogate pair, the orphaned low
                            // surrogate is dropped, leaving 15999 characters rather than a broken
                            // character.
                            if (tail.isNotEmpty() && Character.isLowSurrogate(tail[0])) {
                                tail = tail.substring(1)
                            }
                            // Adding to the map replaces only the output entry and keeps the other
                            // state keys.
                            part.copy(state = state + ("output" to JsonPrimitive(tail)))
                        }
                    } else if (output is JsonObject || output is JsonArray) {
                        val budget = Ref.IntRef()
                        budget.element = 16000
                        // An oversized object or array output is removed outright instead of
                        // shortened. The budget counts only keys and primitive text, not quotes,
                        // braces or separators.
                        if (exceedsBudget(budget, output)) part.copy(state = state - "output") else part
                    } else {
                        part
                    }
                }
                // Identity comparison works because every change above builds a new part with
                // copy, while the unchanged paths return the original object.
                if (newPart !== part) changed = true
                newPart
            }
            return if (changed) copy(parts = trimmedParts) else this
        }

        /**
         * Registers a back-press callback while this composable is in the tree. It needs an
         * OnBackPressedDispatcherOwner in composition, otherwise checkNotNull throws
         * IllegalStateException.
         */
        @JvmStatic
        @Composable
        fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
            // The callback object is remembered once, so this state lets it always call the newest
            // onBack without being re-registered.
            val currentOnBack by rememberUpdatedState(onBack)
            val backCallback = remember {
                object : OnBackPressedCallback(enabled) {
                    override fun handleOnBackPressed() {
                        currentOnBack()
                    }
                }
            }
            // Copies enabled onto the callback after each successful composition, so a disabled
            // handler lets the back press pass to other callbacks.
            SideEffect {
                backCallback.isEnabled = enabled
            }
            val backDispatcher = checkNotNull(LocalOnBackPressedDispatcherOwner.current) {
                "No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner"
            }.onBackPressedDispatcher
            val lifecycleOwner = LocalLifecycleOwner.current
            // Registering with the lifecycle owner ties the callback to the owner's lifecycle. A
            // change of owner or dispatcher removes the old registration and adds a new one, and
            // leaving composition removes it.
            DisposableEffect(lifecycleOwner, backDispatcher) {
                backDispatcher.addCallback(lifecycleOwner, backCallback)
                onDispose { backCallback.remove() }
            }
        }

        /**
         * Shows the sign-in flow's code step: a button that opens pending.url, a field for the
         * returned code, and submit and cancel actions.
         */
        @JvmStatic
        @Composable
        fun SignInCodeEntry(
            pending: AuthAwaitingCode,
            onSubmitCode: (String) -> Unit,
            onCancel: () -> Unit,
            onOpenUrl: (String) -> Unit,
        ) {
            // rememberSaveable keeps the typed code across configuration changes while the user
            // switches to the browser and back.
            var code by rememberSaveable { mutableStateOf("") }
            Text(stringResource(2131755343), style = MaterialTheme.typography.bodySmall)
            Button(onClick = { onOpenUrl(pending.url) }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.claude_open_sign_in_page))
            }
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.claude_auth_code)) },
                singleLine = true,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Submit stays disabled while the code is blank. The code is passed exactly as
                // typed, without trimming.
                Button(
                    onClick = { onSubmitCode(code) },
                    modifier = Modifier.weight(1f),
                    enabled = !code.isBlank(),
                ) {
                    Text(stringResource(R.string.claude_submit_code))
                }
                TextButton(onClick = onCancel) {
                    Text(stringResource(R.string.cancel))
                }
            }
        }

        /**
         * Chooses the content from the install state. allowInstall hides every install, retry and
         * update button, so the section can appear read-only.
         */
        @JvmStatic
        @Composable
        fun ClaudeCodeSection(
            claude: ClaudeCodeUiState,
            onInstall: () -> Unit,
            onUpdate: () -> Unit,
            onSelectPermissionMode: (PermissionMode) -> Unit,
            onSignIn: () -> Unit,
            onSubmitCode: (String) -> Unit,
            onCancelSignIn: () -> Unit,
            onSignOut: () -> Unit,
            onOpenUrl: (String) -> Unit,
            allowInstall: Boolean = true,
            showVersion: Boolean = true,
        ) {
            Spacer(Modifier.height(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                when (val install = claude.install) {
                    is InstallStep -> {
                        // An install step shows its own message with an indeterminate progress
                        // bar, and no actions are offered until it finishes.
                        Text(stringResource(install.messageRes), style = MaterialTheme.typography.bodySmall)
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                    is InstallFailed -> {
                        // Making the failure text selectable lets the user copy the error message.
                        SelectionContainer {
                            Text(
                                install.message,
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        if (allowInstall) {
                            Button(onClick = onInstall, modifier = Modifier.fillMaxWidth()) {
                                Text(stringResource(R.string.claude_retry_install))
                            }
                        }
                    }
                    is InstallDone -> ClaudeInstalledContent(
                        claude, onUpdate, onSelectPermissionMode, onSignIn, onSubmitCode,
                        onCancelSignIn, onSignOut, onOpenUrl, allowInstall, showVersion,
                    )
                    // When idle, an earlier install recorded in claude.installed still shows the
                    // full installed content. Without one, the install button appears only if
                    // installing is allowed, and otherwise nothing is shown.
                    InstallIdle -> {
                        if (claude.installed) {
                            ClaudeInstalledContent(
                                claude, onUpdate, onSelectPermissionMode, onSignIn, onSubmitCode,
                                onCancelSignIn, onSignOut, onOpenUrl, allowInstall, showVersion,
                            )
                        } else if (allowInstall) {
                            Button(onClick = onInstall, modifier = Modifier.fillMaxWidth()) {
                                Text(stringResource(R.string.claude_install))
                            }
                        }
                    }
                }
            }
        }

        /**
         * Asks before deleting count sessions. Confirm only calls onConfirm, so the dialog stays
         * until the caller stops composing it.
         */
        @JvmStatic
        @Composable
        fun DeleteSessionsDialog(count: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
            // A tap outside or a back press calls onDismiss, the same as Cancel. count is passed
            // both to choose the plural form and as its format argument.
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    TextButton(onClick = onConfirm) { Text(stringResource(R.string.delete)) }
                },
                dismissButton = {
                    TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
                },
                title = { Text(stringResource(R.string.delete_sessions_title)) },
                text = { Text(pluralStringResource(R.plurals.delete_sessions_message, count, count)) },
            )
        }

        /**
         * A destructive item uses the error color for both its text and its icon. Otherwise the
         * text uses onSurface and the icon onSurfaceVariant.
         */
        @JvmStatic
        @Composable
        fun SessionMenuItem(icon: ImageVector, text: String, destructive: Boolean = false, onClick: () -> Unit) {
            val color = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
            DropdownMenuItem(
                text = { Text(text, color = color) },
                onClick = onClick,
                leadingIcon = {
                    Icon(
                        icon,
                        contentDescription = null,
                        tint = if (destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                },
            )
        }

        /**
         * Draws one session row with an optional overflow menu. The menu's open state is local to
         * this card; agent, pinned, busy, showDetails, git and status are not read in this body.
         */
        @OptIn(ExperimentalFoundationApi::class)
        @JvmStatic
        @Composable
        fun SessionCard(
            title: String,
            relativeTime: String,
            agent: AgentInfo?,
            pinned: Boolean,
            current: Boolean,
            busy: Boolean,
            selected: Boolean,
            selectionMode: Boolean,
            showDetails: Boolean,
            git: GitSummary?,
            status: PullRequestStatus?,
            menuActions: SessionMenuActions?,
            onClick: () -> Unit,
            onLongClick: (() -> Unit)?,
        ) {
            var menuExpanded by remember { mutableStateOf(false) }
            // Entering selection mode closes any open menu, so a menu cannot stay over rows that
            // are being selected.
            LaunchedEffect(selectionMode) {
                if (selectionMode) menuExpanded = false
            }
            Box(modifier = Modifier.fillMaxWidth()) {
                Surface(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 1.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = if (!current && !selected) Color.Transparent else MaterialTheme.colorScheme.surfaceVariant,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                ) {
                    Row(
                        modifier = Modifier
                            .combinedClickable(
                                onClick = onClick,
                                onLongClick = onLongClick
                                    ?: if (menuActions != null && !selectionMode) ({ menuExpanded = true }) else null,
                            )
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (selectionMode) {
                            // onCheckedChange is null, so the checkbox only shows state and taps
                            // go to the row's onClick.
                            Checkbox(checked = selected, onCheckedChange = null)
                        }
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                title,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            Text(
                                relativeTime,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        if (menuActions != null && !selectionMode) {
                            IconButton(onClick = { menuExpanded = true }) { Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.drawer_session_menu)) }
                        }
                    }
                }
                // The menu is placed in the outer Box rather than the Surface, so its dropdown
                // anchors to the whole card.
                if (menuActions != null) {
                    SessionMenu(menuExpanded, menuActions, onDismiss = { menuExpanded = false })
                }
            }
        }

        /**
         * Lists the action items; null actions give an empty menu.
         */
        @JvmStatic
        @Composable
        fun SessionMenu(expanded: Boolean, actions: SessionMenuActions?, onDismiss: () -> Unit) {
            DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
                actions?.items?.forEach { item ->
                    SessionMenuItem(item.icon, item.label, item.destructive) {
                        // The menu closes before the action runs, so it is already dismissed if
                        // the action opens a dialog or navigates away.
                        onDismiss()
                        item.onClick()
                    }
                }
            }
        }

        /**
         * Draws the sessions in a column with state hoisted to the caller. Selection and menu
         * actions come from the caller, and menuActions is called again for each session on every
         * recomposition.
         */
        @JvmStatic
        @Composable
        fun SessionList(
            sessions: List<SessionItem>,
            selectedSessionIds: Set<String>,
            selectionMode: Boolean,
            showDetails: Boolean,
            menuActions: (SessionItem) -> SessionMenuActions?,
            onOpenSession: (SessionItem) -> Unit,
            onToggleSelection: (SessionItem) -> Unit,
        ) {
            Column {
                for (session in sessions) {
                    // Keying by id keeps each card's remembered menu state with its own session
                    // when the list is reordered or filtered.
                    key(session.id) {
                        // A blank title falls back to the session id, so a row is never left
                        // empty.
                        val title = if (session.title.isBlank()) session.id else session.title
                        SessionCard(
                            title = title,
                            relativeTime = session.relativeTime,
                            agent = session.agent,
                            pinned = session.pinned,
                            current = session.current,
                            busy = session.busy,
                            selected = selectedSessionIds.contains(session.id),
                            selectionMode = selectionMode,
                            showDetails = showDetails,
                            git = session.git,
                            status = session.pullRequestStatus,
                            menuActions = menuActions(session),
                            onClick = { if (selectionMode) onToggleSelection(session) else onOpenSession(session) },
                            onLongClick = { onToggleSelection(session) },
                        )
                    }
                }
            }
        }

        /**
         * Draws an icon over a one-line label as a tappable tile.
         */
        @JvmStatic
        @Composable
        fun ActionTile(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
            Column(
                modifier = modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClick = onClick)
                    .heightIn(min = 48.dp)
                    .padding(horizontal = 4.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        /**
         * Shows the app icon and a one-line title, both taken from resources.
         */
        @JvmStatic
        @Composable
        fun AppHeader() {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(2131165263),
                    contentDescription = stringResource(2131755180),
                    modifier = Modifier.size(22.dp),
                )
                Text(
                    stringResource(2131755131),
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }

        /**
         * Draws a tappable folder row whose trailing chevron reflects expanded.
         */
        @JvmStatic
        @Composable
        fun FolderRow(path: String, expanded: Boolean, onClick: () -> Unit) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clickable(onClick = onClick)
                    .padding(start = 18.dp, top = 14.dp, end = 16.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    FolderIcon,
                    contentDescription = stringResource(2131755213),
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Text(
                    path,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = CodeFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
                Icon(
                    if (expanded) ExpandLessIcon else ExpandMoreIcon,
                    contentDescription = stringResource(2131755205),
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        /**
         * A pill-shaped search field whose text lives with the caller. The default placeholder is
         * resolved from a string resource at call time.
         */
        @JvmStatic
        @Composable
        fun SessionSearchBar(
            query: String,
            onQueryChange: (String) -> Unit,
            placeholder: String = stringResource(2131755496),
        ) {
            val keyboardController = LocalSoftwareKeyboardController.current
            Box(
                modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Surface(
                    modifier = Modifier.fillMaxWidth().height(42.dp),
                    shape = RoundedCornerShape(100.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    Box(
                        modifier = Modifier.padding(start = 16.dp, end = 40.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The placeholder is drawn under the field and only while the query is
                        // empty, acting as a hint without being part of the text.
                        if (query.isEmpty()) {
                            Text(
                                placeholder,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        BasicTextField(
                            value = query,
                            onValueChange = onQueryChange,
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
                        )
                    }
                }
                if (query.isNotEmpty()) {
                    IconButton(
                        onClick = { onQueryChange("") },
                        modifier = Modifier.align(Alignment.CenterEnd).size(48.dp),
                    ) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                }
            }
        }

        /**
         * Draws a collapsible section title with an optional trailing slot placed just before the
         * chevron.
         */
        @JvmStatic
        @Composable
        fun SectionHeader(
            text: String,
            expanded: Boolean,
            onClick: () -> Unit,
            trailing: (@Composable () -> Unit)? = null,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .clickable(onClick = onClick)
                    .padding(start = 18.dp, top = 18.dp, end = 16.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
                trailing?.invoke()
                Icon(
                    if (expanded) ExpandLessIcon else ExpandMoreIcon,
                    contentDescription = stringResource(2131755205),
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        /**
         * Shows an installed agent's details. It draws the optional version, then the sign-in
         * state, then the permission selector, which is always shown, and finally update controls
         * when installing is allowed.
         */
        @JvmStatic
        @Composable
        fun ClaudeInstalledContent(
            claude: ClaudeCodeUiState,
            onUpdate: () -> Unit,
            onSelectPermissionMode: (PermissionMode) -> Unit,
            onSignIn: () -> Unit,
            onSubmitCode: (String) -> Unit,
            onCancelSignIn: () -> Unit,
            onSignOut: () -> Unit,
            onOpenUrl: (String) -> Unit,
            allowInstall: Boolean,
            showVersion: Boolean,
        ) {
            if (showVersion) {
                // A blank version string is treated as missing, so no empty label is drawn.
                val version = claude.version?.takeIf { !it.isBlank() }
                if (version != null) {
                    VersionLabel(version)
                }
            }
            when (val auth = claude.auth) {
                // While sign-in starts, cancel is offered, but during verification it is not.
                AuthStarting -> {
                    Text(stringResource(2131755345), style = MaterialTheme.typography.bodySmall)
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    TextButton(onClick = onCancelSignIn) {
                        Text(stringResource(R.string.cancel))
                    }
                }
                is AuthAwaitingCode -> SignInCodeEntry(auth, onSubmitCode, onCancelSignIn, onOpenUrl)
                AuthVerifying -> {
                    Text(stringResource(2131755347), style = MaterialTheme.typography.bodySmall)
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                }
                is AuthFailed -> {
                    Text(auth.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    if (!auth.details.isBlank()) {
                        Text(
                            auth.details,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    SignInButton(onSignIn)
                }
                is AuthSignedIn -> SignedInSection(auth.account, onSignOut)
                // When no sign-in flow is running, an account stored earlier in
                // claude.signedInAccount still shows the signed-in view. Otherwise a hint and the
                // sign-in button are shown.
                AuthIdle -> {
                    val account = claude.signedInAccount
                    if (account != null) {
                        SignedInSection(account, onSignOut)
                    } else {
                        Text(
                            stringResource(2131755376),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        SignInButton(onSignIn)
                    }
                }
            }
            PermissionModeSelector(claude.permissionMode, onSelectPermissionMode)
            if (allowInstall) {
                val update = claude.update
                // The notice appears only when update info exists, while the update button is
                // shown either way.
                if (update != null) {
                    UpdateNotice(update)
                }
                OutlinedButton(onClick = onUpdate, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.claude_update))
                }
            }
        }

        /**
         * Inserts the version into a formatted resource string.
         */
        @JvmStatic
        @Composable
        fun VersionLabel(version: String) {
            Text(
                stringResource(2131755357, version),
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        /**
         * A full-width new-session button. A 100dp corner radius is more than half of its 44dp
         * height, so the ends are fully round.
         */
        @JvmStatic
        @Composable
        fun NewSessionButton(onClick: () -> Unit) {
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).height(44.dp),
                shape = RoundedCornerShape(100.dp),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 2.dp),
            ) {
                Text(stringResource(R.string.new_session))
            }
        }

        @JvmStatic
        @Composable
        fun PermissionModeSelector(current: PermissionMode, onSelectPermissionMode: (PermissionMode) -> Unit) {
            var showConfirm by remember { mutableStateOf(false) }
            // Switching to the bypass mode asks for confirmation first.
            val selectMode: (PermissionMode) -> Unit = remember(current, onSelectPermissionMode) {
                { mode ->
                    if (mode == PermissionMode.BYPASS_PERMISSIONS && mode != current) {
                        showConfirm = true
                    } else {
                        onSelectPermissionMode(mode)
                    }
                }
            }
            Text(stringResource(2131755364), style = MaterialTheme.typography.labelLarge)
            for (mode in PermissionMode.entries) {
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { selectMode(mode) },
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    RadioButton(selected = mode == current, onClick = { selectMode(mode) })
                    Column(modifier = Modifier.weight(1f)) {
                        Text(stringResource(mode.titleRes), style = MaterialTheme.typography.bodyMedium)
                        Text(
                            stringResource(mode.descriptionRes),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            if (showConfirm) {
                ConfirmDialog(
                    2131755965,
                    2131755960,
                    onConfirm = {
                        showConfirm = false
                        onSelectPermissionMode(PermissionMode.BYPASS_PERMISSIONS)
                    },
                    onDismiss = { showConfirm = false },
                )
            }
        }

        /**
         * Shows the selected count with a cancel button above a row of bulk actions. The pin
         * action's label switches on pinned, and the extra action appears only when a handler is
         * given.
         */
        @JvmStatic
        @Composable
        fun SelectionBar(
            count: Int,
            pinned: Boolean,
            onCancel: () -> Unit,
            onArchive: () -> Unit,
            onDelete: () -> Unit,
            onTogglePin: () -> Unit,
            onExtraAction: (() -> Unit)?,
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onCancel) {
                        Text(stringResource(R.string.cancel))
                    }
                    Spacer(Modifier.width(4.dp))
                    Text(
                        stringResource(2131755499, count),
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (onExtraAction != null) {
                        SelectionAction(ExtraActionIcon, stringResource(2131755950), onClick = onExtraAction)
                    }
                    SelectionAction(PinIcon, stringResource(if (pinned) 2131755505 else 2131755485), onClick = onTogglePin)
                    SelectionAction(ArchiveIcon, stringResource(2131755480), onClick = onArchive)
                    // Delete is tinted with the error color. The bar itself asks for no
                    // confirmation and calls onDelete directly.
                    SelectionAction(
                        DeleteIcon,
                        stringResource(2131755444),
                        tint = MaterialTheme.colorScheme.error,
                        onClick = onDelete,
                    )
                }
            }
        }

        /**
         * An icon-only action button; label serves as the content description because no text is
         * shown.
         */
        @JvmStatic
        @Composable
        fun SelectionAction(
            icon: ImageVector,
            label: String,
            tint: Color = MaterialTheme.colorScheme.onSurfaceVariant,
            onClick: () -> Unit,
        ) {
            IconButton(onClick = onClick) {
                Icon(icon, contentDescription = label, tint = tint)
            }
        }

        /**
         * Wraps Scaffold with a top bar that has a back arrow and optional actions. The content
         * receives the scaffold's PaddingValues and must apply them to stay clear of the top bar.
         */
        @OptIn(ExperimentalMaterial3Api::class)
        @JvmStatic
        @Composable
        fun SettingsScaffold(
            title: String,
            onBack: () -> Unit,
            titleFontWeight: FontWeight? = null,
            actions: @Composable RowScope.() -> Unit = {},
            snackbarHost: @Composable () -> Unit = {},
            floatingActionButton: @Composable () -> Unit = {},
            content: @Composable (PaddingValues) -> Unit,
        ) {
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { Text(title, fontWeight = titleFontWeight) },
                        navigationIcon = {
                            IconButton(onClick = onBack) {
                                // The auto-mirrored arrow flips in right-to-left layouts.
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                            }
                        },
                        actions = actions,
                    )
                },
                snackbarHost = snackbarHost,
                floatingActionButton = floatingActionButton,
                content = content,
            )
        }

        /**
         * Sign-in first shows a notice dialog, and onSignIn runs only after the user confirms it.
         */
        @JvmStatic
        @Composable
        fun SignInButton(onSignIn: () -> Unit) {
            var showConfirm by remember { mutableStateOf(false) }
            Button(onClick = { showConfirm = true }, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.claude_sign_in))
            }
            if (showConfirm) {
                NoticeConfirmDialog(
                    2131755368,
                    2131755367,
                    onConfirm = {
                        showConfirm = false
                        onSignIn()
                    },
                    onDismiss = { showConfirm = false },
                )
            }
        }

        /**
         * Shows the signed-in account in a formatted string and a sign-out button that calls
         * onSignOut directly.
         */
        @JvmStatic
        @Composable
        fun SignedInSection(account: String, onSignOut: () -> Unit) {
            Text(
                stringResource(2131755372, account),
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall,
            )
            OutlinedButton(onClick = onSignOut, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.claude_sign_out))
            }
        }

        /**
         * Shows an info icon with an update message built from the update info.
         */
        @JvmStatic
        @Composable
        fun UpdateNotice(update: UpdateInfo) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(InfoIcon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                // The when has no else branch, so these two subtypes are the only cases the
                // compiler accepts for UpdateInfo. An available update shows both the current and
                // latest versions.
                val text = when (update) {
                    is UpdateAvailable -> stringResource(2131755103, update.currentVersion, update.latestVersion)
                    is UpToDate -> stringResource(2131755102, update.version)
                }
                Text(text, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
