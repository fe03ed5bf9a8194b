package app.chat

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.outlined.Autorenew
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Psychology
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.CommonUi
import com.dalvaro.andcode.R

/**
 * The rows of the transcript: a user message is one row; in an answer each text part is a body
 * row, the reasoning, tool, patch and image parts between them gather into one activity row, and a
 * failed turn adds an error row.
 */
internal fun transcriptRows(messages: List<ChatMessage>): List<Identifiable2> {
    val rows = ArrayList<Identifiable2>()
    for (message in messages) {
        if (message.isUser) {
            rows += UserMessage(message.id, message)
            continue
        }
        var activity = ArrayList<Any>()
        fun closeActivity() {
            if (activity.isNotEmpty()) rows += ActivityItem("${message.id}:activity:${rows.size}", activity)
            activity = ArrayList()
        }
        for (part in message.parts) {
            when (part) {
                is TextPart -> if (part.text.isNotBlank()) {
                    closeActivity()
                    rows += MessageBody("${message.id}:${part.id}", message.id, part)
                }
                is ErrorInfo -> {
                    closeActivity()
                    rows += ErrorPart("${message.id}:${part.id}", part)
                }
                else -> activity += part
            }
        }
        closeActivity()
    }
    return rows
}

/** Counts the activity's tool calls per tool, its reasoning parts, what still runs and whether a tool failed. */
internal fun summarize(parts: List<Any>): ActivitySummary {
    val tools = parts.filterIsInstance<ToolPart>()
    val running = when {
        tools.any { it.status == ToolStatus.RUNNING || it.status == ToolStatus.PENDING } -> ActivityKind.TOOL
        else -> null
    }
    return ActivitySummary(
        counts = tools.groupingBy<ToolPart, Any> { it.tool }.eachCount(),
        reasoningCount = parts.count { it is ReasoningPart },
        running = running,
        hasError = tools.any { it.status == ToolStatus.ERROR },
    )
}

/** What the row offers on a long press: its text to copy, and the edit of the last user message. */
internal fun actionTarget(row: Identifiable2, lastUserId: String?, working: Boolean): MessageActionTarget? = when (row) {
    is UserMessage -> MessageActionTarget(row.message.id, row.message.plainText(), !working && row.message.id == lastUserId)
    is MessageBody -> MessageActionTarget(row.messageId, row.part.text, false)
    else -> null
}

/** Callbacks and settings the transcript rows need. */
internal class TranscriptHandlers(
    val showDetails: Boolean,
    val expanded: Set<String>,
    val onToggle: (String) -> Unit,
    val onLongPress: (MessageActionTarget) -> Unit,
    val onOpenUrl: (String) -> Unit,
    val onOpenImage: (ChatImageSource) -> Unit,
    val onOpenPatch: (PatchPart) -> Unit,
)

@OptIn(ExperimentalFoundationApi::class)
@Suppress("UNCHECKED_CAST")
@Composable
internal fun TranscriptRow(row: Identifiable2, target: MessageActionTarget?, handlers: TranscriptHandlers) {
    val press = if (target == null) Modifier else Modifier.combinedClickable(onLongClick = { handlers.onLongPress(target) }, onClick = {})
    when (row) {
        is UserMessage -> Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), horizontalArrangement = Arrangement.End) {
            Surface(
                modifier = Modifier.widthIn(max = 320.dp).then(press).testTag("chat-user-message"),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
            ) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (row.message.text.isNotBlank()) Text(row.message.text)
                    row.message.attachments.forEachIndexed { index, attachment ->
                        val image = ChatImageSource(attachment.url, attachment.mime, attachment.filename, row.message.previews.getOrNull(index))
                        Row(
                            Modifier.clickable(enabled = attachment.mime.startsWith("image/"), onClick = ValueAction(handlers.onOpenImage, image, 0) as () -> Unit),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(if (attachment.mime.startsWith("image/")) Icons.Outlined.Image else Icons.Outlined.Description, null, Modifier.size(16.dp))
                            Text(attachment.filename, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                }
            }
        }
        is MessageBody -> Column(Modifier.fillMaxWidth().then(press).padding(horizontal = 16.dp, vertical = 4.dp).testTag("chat-answer")) {
            MarkdownBlocks(parseMarkdown(row.part.text), handlers.onOpenUrl)
        }
        is ActivityItem -> ActivityRow(row, handlers)
        is ErrorPart -> Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.Outlined.ErrorOutline, null, tint = MaterialTheme.colorScheme.error)
            Text(row.part.message, color = MaterialTheme.colorScheme.error)
        }
        is NoticeItem -> Text(row.text, Modifier.padding(16.dp, 4.dp), style = MaterialTheme.typography.labelMedium)
        is SystemItem -> Text(row.text, Modifier.padding(16.dp, 4.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        else -> Unit
    }
}

/** The activity of a turn: one summary line that opens the list of its reasoning, tools, patches and images. */
@Composable
private fun ActivityRow(row: ActivityItem, handlers: TranscriptHandlers) {
    val summary = summarize(row.parts)
    val open = handlers.showDetails || row.id in handlers.expanded
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp)) {
        Row(
            Modifier.fillMaxWidth().clickable { handlers.onToggle(row.id) }.padding(vertical = 4.dp).testTag("chat-activity"),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                when {
                    summary.hasError -> Icons.Outlined.ErrorOutline
                    summary.running != null -> Icons.Outlined.Autorenew
                    else -> Icons.Outlined.CheckCircle
                },
                null,
                Modifier.size(16.dp),
                if (summary.hasError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                pluralStringResource(R.plurals.chat_activity_steps, row.parts.size, row.parts.size),
                Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )
            Icon(if (open) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, stringResource(R.string.chat_todo_toggle), Modifier.size(18.dp))
        }
        if (open) row.parts.forEach { part -> ActivityPart(part, handlers) }
    }
}

@Suppress("UNCHECKED_CAST")
@Composable
private fun ActivityPart(part: Any, handlers: TranscriptHandlers) {
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    when (part) {
        is ReasoningPart -> Row(Modifier.padding(vertical = 2.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(Icons.Outlined.Psychology, null, Modifier.size(16.dp), muted)
            Text(part.text, color = muted, style = MaterialTheme.typography.bodySmall)
        }
        is ToolPart -> Column(Modifier.padding(vertical = 2.dp).testTag("chat-tool-${part.tool}")) {
            WeightedTextRow(
                icon = when (part.status) {
                    ToolStatus.COMPLETED -> Icons.Outlined.CheckCircle
                    ToolStatus.ERROR -> Icons.Outlined.ErrorOutline
                    ToolStatus.RUNNING, ToolStatus.PENDING -> Icons.Outlined.Autorenew
                    else -> CommonUi.defaultIcon()
                },
                tint = if (part.status == ToolStatus.ERROR) MaterialTheme.colorScheme.error else muted,
                currentStep = part.status == ToolStatus.RUNNING,
                alpha = 1f,
                label = part.title ?: part.tool,
                detail = part.error ?: part.tool,
            )
            val output = part.output
            if (handlers.showDetails && !output.isNullOrBlank()) {
                Text(
                    output,
                    Modifier.fillMaxWidth().background(muted.copy(alpha = 0.08f), RoundedCornerShape(6.dp)).padding(8.dp),
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 12,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        is PatchPart -> Row(
            Modifier.fillMaxWidth().clickable { handlers.onOpenPatch(part) }.padding(vertical = 4.dp).testTag("chat-patch"),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.Outlined.Description, null, Modifier.size(16.dp), MaterialTheme.colorScheme.primary)
            Text(part.files.joinToString(", "), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        }
        is ImageInfo -> Row(
            Modifier.clickable(onClick = ValueAction(handlers.onOpenImage, ChatImageSource(part.url, part.mime, part.filename), 1) as () -> Unit).padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.Outlined.Image, stringResource(R.string.chat_image_desc), Modifier.size(16.dp))
            Text(part.filename ?: part.mime, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Draws parsed markdown blocks; links open through [onOpenUrl]. */
@Composable
internal fun MarkdownBlocks(blocks: List<Block>, onOpenUrl: (String) -> Unit) {
    val color = MaterialTheme.colorScheme.primary
    val muted = MaterialTheme.colorScheme.onSurfaceVariant
    val style = MaterialTheme.typography.bodyMedium
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (block in blocks) {
            when (block) {
                is Paragraph -> Text(withLinks(block.inlines, color, muted, onOpenUrl), style = style)
                is CodeBlock -> Surface(shape = RoundedCornerShape(8.dp), color = muted.copy(alpha = 0.1f)) {
                    CodeBlockComposable(LocalClipboardManager.current, block.code, LocalContext.current)
                }
                is Blockquote -> MessageListContent(block, style, color, muted).Content()
                is Table -> TableContent(block, MaterialTheme.colorScheme.onSurface, muted).Content()
                is BulletList -> ListItems(block.items.map { "•" to it }, onOpenUrl)
                is OrderedList -> ListItems(block.items.mapIndexed { i, item -> "${i + 1}." to item.filterIsInstance<Block>() }, onOpenUrl)
            }
        }
    }
}

@Composable
private fun ListItems(items: List<Pair<String, List<Block>>>, onOpenUrl: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        items.forEach { (marker, blocks) ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(marker)
                MarkdownBlocks(blocks, onOpenUrl)
            }
        }
    }
}

/** The paragraph's text as [FolderState.annotated] styles it, with each link made tappable. */
private fun withLinks(inlines: List<Inline>, color: Color, muted: Color, onOpenUrl: (String) -> Unit): AnnotatedString {
    val text = FolderState.annotated(inlines, color, muted)
    val links = ArrayList<Link>()
    fun collect(nodes: List<Any>) {
        nodes.forEach { node ->
            when (node) {
                is Link -> links += node
                is Bold -> collect(node.inlines)
                is ItalicInline -> collect(node.inlines)
                is Strikethrough -> collect(node.inlines)
            }
        }
    }
    collect(inlines)
    if (links.isEmpty()) return text
    return AnnotatedString.Builder(text).apply {
        var from = 0
        for (link in links) {
            val start = text.text.indexOf(link.text, from)
            if (start < 0) continue
            addLink(LinkAnnotation.Clickable(link.url) { onOpenUrl(link.url) }, start, start + link.text.length)
            from = start + link.text.length
        }
    }.toAnnotatedString()
}
