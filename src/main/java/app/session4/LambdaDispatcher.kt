/*
 * Packs many small one-argument callbacks into one function object: the integer given at
 * construction picks a branch of invoke, and the captured target is cast to whatever that branch
 * needs. The branches cover Compose list building, serializer descriptor setup, install and login
 * state updates, file and process helpers, and forwarding of events to other callbacks. Both
 * target and argument are cast on every call, so a mismatched pair fails with ClassCastException
 * only when invoked, not when constructed. Branches that act only for their effect return Unit,
 * and any unmatched code returns a BoundFunction built from the target.
 */
package app.session4

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import app.agent.status.AgentId
import app.agent.status.Installing
import app.dialog.Dismisser
import java.lang.Runnable as DispatchHandle
import java.lang.Runnable as DispatchTask
import app.list.ListItemBuilder
import app.memo.BoundFunction
import app.navigation.DrawerRecentSession
import app.runtime.AwaitingBrowserInfo
import app.runtime.BrowserLoginWaiting
import app.runtime.ChatViewModel
import app.runtime.ClaudeConfig
import app.runtime.CommandExecutor
import app.runtime.InstallStep
import app.runtime.InstallingProgress
import app.runtime.RuntimeController
import app.runtime.SetupPhase
import app.runtime.TailSpec
import androidx.compose.foundation.ScrollState as ScrollHolder
import app.settings3.ListItemContent
import app.settings3.LoadedLines
import androidx.compose.material3.SheetValue as SheetState
import androidx.compose.material3.ExperimentalMaterial3Api
import app.ui.SettingKeys
import app.voice.SpeechRepository
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import kotlinx.serialization.descriptors.SerialDescriptor as EnumDescriptorData
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor as GeneratedDescriptor
import java.io.File
import java.io.RandomAccessFile

/** Runs one of several lambda bodies, selected by [dispatchTarget], against the captured [target]. */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class, ExperimentalMaterial3Api::class)
class LambdaDispatcher(
    val dispatchTarget: Int,
    val target: Any?,
) : (Any?) -> Any? {
    /**
     * With no arguments it selects branch 16 with target false, giving a predicate that accepts
     * only regular files.
     */
    constructor() : this(16, false)

    override fun invoke(argument: Any?): Any? = when (dispatchTarget) {
        // Compares with ==, so a null argument matches when no agents error is set.
        0 -> argument == (target as RuntimeCatalogState).agentsError
        1 -> {
            val value = argument as String
            // A value with no slash is used whole as the id, and substringAfter then returns it
            // whole too. With the set {"local"}, "local/abc" gives ("local", "abc"), and
            // "remote/abc" gives null.
            val runtimeId = value.substringBefore('/', value).takeIf { it in target as Set<*> }
            runtimeId?.let { it to value.substringAfter('/') }
        }
        2 -> {
            val candidate = argument as File
            // The command takes only the candidate's file name, under /usr/local/bin, not the
            // candidate's own path.
            val versionResult = (target as CommandExecutor).execute(
                "/usr/local/bin/${candidate.name} --version",
                30L,
            )
            // A nonzero exit throws IllegalArgumentException carrying the command output, and
            // output with no non-blank line throws IllegalStateException. Otherwise the first
            // non-blank line is the result.
            require(versionResult.exitCode == 0) {
                "OpenCode update candidate validation failed: ${versionResult.output}"
            }
            checkNotNull(
                versionResult.output.lineSequence().firstOrNull { it.isNotBlank() },
            ) { "OpenCode update candidate returned no version" }
        }
        3 -> {
            val polymorphicSerializer = target as PolymorphicSerializer<*>
            val builder = argument as ClassSerialDescriptorBuilder
            // The descriptor has two elements: a string "type", and a contextual "value" named
            // after the base class's simple name.
            builder.element("type", String.serializer().descriptor)
            builder.element(
                "value",
                buildSerialDescriptor(
                    serialName = "kotlinx.serialization.Polymorphic<${polymorphicSerializer.baseClass.simpleName}>",
                    kind = SerialKind.CONTEXTUAL,
                ),
            )
            builder.annotations = emptyList()
            Unit
        }
        4 -> {
            if (argument as Boolean) {
                val dismisser = target as Dismisser
                dismisser.dismiss(null)
            }
            Unit
        }
        5 -> {
            val state = argument as SheetState
            val scrollHolder = target as ScrollHolder
            // Hiding is allowed only when the list is at offset 0; any other state change is
            // always allowed.
            val isAtTop = scrollHolder.value == 0
            state != SheetState.Hidden || isAtTop
        }
        6 -> {
            val agent = argument as AgentId
            // The agent is compared by identity (===), so an equal but distinct AgentId yields
            // null.
            val target = target as Installing?
            if (target?.agent === agent) target else null
        }
        7 -> {
            val index = argument as Int
            val target = target as EnumDescriptorData
            // Builds "name: serialName" for one element, for example "id: kotlin.String".
            buildString {
                append(target.getElementName(index))
                append(": ")
                append(target.getElementDescriptor(index).serialName)
            }
        }
        8 -> {
            val scope = argument as LazyListScope
            val loadedLines = target as LoadedLines
            // There is one lazy item per loaded line, with no keys, so items are tracked by
            // position only.
            scope.items(
                count = loadedLines.lines.size,
                key = null,
                contentType = ListItemBuilder(19, loadedLines.lines, false),
            ) { index ->
                ListItemContent(0, loadedLines.lines).invoke(this, index, currentComposer, 0)
            }
        }
        9 -> {
            val scope = argument as LazyListScope
            val composable = target as @Composable () -> Unit
            scope.item { composable() }
        }
        10 -> {
            val builder = argument as ClassSerialDescriptorBuilder
            builder.annotations = emptyList()
            Unit
        }
        11 -> {
            val index = argument as Int
            val target = target as GeneratedDescriptor
            buildString {
                append(target.getElementName(index))
                append(": ")
                append(target.getElementDescriptor(index).serialName)
            }
        }
        12 -> {
            val scope = argument as LazyListScope
            val items = target as List<*>
            scope.items(items.size, itemContent = SettingKeys.itemContent)
        }
        13 -> {
            val progressFraction = argument as Float
            // copy replaces only the install field and keeps the rest of the UI state.
            val flow = (target as RuntimeController).uiState
            // Every progress update clears the step text.
            flow.value = flow.value.copy(
                install = InstallingProgress(
                    progress = progressFraction,
                    step = "",
                ),
            )
            Unit
        }
        14 -> {
            val config = target as ClaudeConfig
            val text = argument as String
            // Appending and trimming happen under the config's lock, and only the snapshot string
            // leaves it. At 8100 characters, the first 100 are deleted, keeping the newest 8000.
            val buffered = synchronized(config) {
                config.outputBuffer.append(text)
                if (config.outputBuffer.length > 8000) {
                    val overflow = config.outputBuffer.length - 8000
                    config.outputBuffer.delete(0, overflow)
                }
                config.outputBuffer.toString()
            }
            val sanitized = ClaudeConfig.stripRegex.replace(buffered, "")
            val state = config.loginState.value
            // A URL is looked for only while the login waits on the browser. In any other state,
            // the output is buffered but the state is left as it is.
            val url = if (state is BrowserLoginWaiting || state is AwaitingBrowserInfo) {
                ClaudeConfig.urlRegex.find(sanitized, 0)?.value
            } else {
                null
            }
            // A new state is set only for a URL not already shown. Otherwise an awaiting state
            // keeps its URL and just refreshes the last 1200 characters of output.
            if (url != null && (state !is AwaitingBrowserInfo || state.url != url)) {
                config.loginState.value = AwaitingBrowserInfo(url, sanitized.takeLast(1_200))
            } else if (state is AwaitingBrowserInfo) {
                config.loginState.value = AwaitingBrowserInfo(state.url, sanitized.takeLast(1_200))
            }
            Unit
        }
        15 -> {
            val setupPhase = argument as SetupPhase
            val wrapper = target as ChatViewModel
            // The when covers every SetupPhase with no else branch, so adding a phase stops this
            // from compiling until it is mapped.
            ChatViewModel.emitStep(
                wrapper,
                when (setupPhase) {
                    SetupPhase.STARTING_APP_SERVER -> InstallStep(uiMessageId = 2131755377)
                    SetupPhase.OPENING_SESSION -> InstallStep(uiMessageId = 2131755378)
                    SetupPhase.SENDING_PROMPT -> InstallStep(uiMessageId = 2131755380)
                },
            )
            Unit
        }
        16 -> {
            val lambda = argument as File
            // A true target accepts every file. Otherwise only regular files pass.
            target == true || lambda.isFile
        }
        17 -> {
            val lambda = argument as File
            // relativeTo throws IllegalArgumentException when the file and the base cannot be
            // related, for example when they have different roots.
            lambda.relativeTo(target as File).path
        }
        18 -> {
            val wrapper = argument as String
            val wrapper2 = target as Map<*, *>
            // The line is read as two status characters, one separator, then the path. "R  a.txt
            // -> b.txt" gives status "renamed" for path b.txt, "?? new.txt" gives "added", and a
            // blank status gives null.
            val statusChar = wrapper.take(2).trim()
            if (statusChar.isEmpty()) {
                null
            } else {
                val renameTarget = wrapper.drop(3).trim().substringAfter(" -> ")
                val normalizedPath = renameTarget.trim('"')
                if (normalizedPath.isEmpty()) {
                    null
                } else {
                    // A path missing from the map counts as (0, 0). Its first count fills
                    // additions and before, and its second fills deletions and after.
                    val counts = wrapper2[normalizedPath] as Pair<*, *>? ?: Pair(0, 0)
                    val a = (counts.first as Number).toInt()
                    val b = (counts.second as Number).toInt()
                    val status = when {
                        statusChar.contains('?') || statusChar.contains('A') -> "added"
                        statusChar.contains('D') -> "deleted"
                        statusChar.contains('R') -> "renamed"
                        else -> "modified"
                    }
                    OpenCodeFileChange(
                        path = normalizedPath,
                        oldPath = normalizedPath,
                        before = a.toDouble(),
                        after = b.toDouble(),
                        additions = a,
                        deletions = b,
                        status = status,
                    )
                }
            }
        }
        19 -> {
            val lambda = argument as File
            val tailLineCount = (target as TailSpec).count
            runCatching {
                val raf = RandomAccessFile(lambda, "r")
                raf.use { file ->
                    val windowBytes = tailLineCount * 4L
                    val startAt = maxOf(file.length() - windowBytes, 0L)
                    file.seek(startAt)
                    val bytes = ByteArray((file.length() - startAt).toInt())
                    file.readFully(bytes)
                    bytes.toString(Charsets.UTF_8).takeLast(tailLineCount)
                } // tail (last N chars)
            }.getOrElse { throwable -> "${lambda.name}: ${throwable.message.orEmpty()}" }
        }
        20 -> {
            val wrapper = target as Process
            val wrapper2 = argument as String
            runCatching {
                // getDeclaredField searches only the process object's own runtime class, not its
                // superclasses. A missing field or a refused access gives null.
                wrapper.javaClass.getDeclaredField(wrapper2).also { it.isAccessible = true }
                    .get(wrapper)
            }.getOrNull()
        }
        21 -> {
            val wrapper = argument as DrawerRecentSession
            val wrapper2 = target as (Any?, Any?, Any?) -> Any?
            val runtimeId = wrapper.runtimeId
            val sessionId = wrapper.id
            // The callback receives session id, title and runtime id, in that order.
            wrapper2.invoke(sessionId, wrapper.title, runtimeId)
            Unit
        }
        22 -> {
            val wrapper = target as DispatchHandle?
            if (wrapper != null) {
                (wrapper as DispatchTask).run()
            }
            Unit
        }
        else -> BoundFunction(13, target as SpeechRepository)
    }
}
