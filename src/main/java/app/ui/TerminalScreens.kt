/*
 * Renders an interactive terminal session with Jetpack Compose: a status line with restart and
 * clear actions, a scrollable strip of servers, the output list, a row of control keys and a
 * single-line command field. SessionPanel is the entry point; it takes a TerminalUiState plus
 * callbacks and hands them down. The only state shared between the children is the autoScroll flag
 * that SessionPanel owns. Output lines flow from state into SessionCard, and input flows back out
 * through onInputChange, onSubmit and onKey as raw strings, special keys included. SessionCard
 * turns its available size into terminal columns and rows and reports them through onOpen whenever
 * they change.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.terminal.ServerStatus
import com.dalvaro.andcode.R
import app.terminal.TerminalServer

/**
 * Shared palette, by use below: Bg1 is the panel background, Bg2 tints running servers and the
 * enabled send icon, Text1 colors output lines, Text2 the failed status and Text3 every other
 * status.
 */
val ColorTerminalBg1 = Color(4279900718L)
val ColorTerminalBg2 = Color(4283353520L)
val ColorTerminalText1 = Color(4292138196L)
val ColorTerminalText2 = Color(4294199111L)
val ColorTerminalText3 = Color(4292664490L)
val KeyPadding = 8.dp

/**
 * Monospace is required: SessionCard sizes the terminal grid by measuring a single glyph in this
 * style.
 */
val TerminalTextStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 12.sp)

/**
 * Single-line command field with a send button; both the IME Send action and the button call the
 * same onSend.
 */
@Composable
fun KeyButton(
    text: String,
    enabled: Boolean,
    onTextChange: (String) -> Unit,
    onSend: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = KeyPadding, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier.weight(1f),
            enabled = enabled,
            textStyle = LocalTextStyle.current.copy(fontFamily = FontFamily.Monospace),
            placeholder = { Text(text = "$", style = TerminalTextStyle) },
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrectEnabled = false,
                imeAction = ImeAction.Send
            ),
            keyboardActions = KeyboardActions(
                onSend = remember<KeyboardActionScope.() -> Unit>(onSend) { { onSend() } }
            ),
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                cursorColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            )
        )
        IconButton(onClick = onSend, enabled = enabled) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Send,
                contentDescription = null,
                tint = if (enabled) ColorTerminalBg2 else Color.White.copy(alpha = 0.38f)
            )
        }
    }
}

/**
 * Extends RowScope because weight(1f) needs a Row parent; every key in a row gets an equal share
 * of its width.
 */
@Composable
fun RowScope.KeyLabelButton(
    text: String,
    labelRes: Int?,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // A content description is attached only when a label resource is given; keys without one,
    // such as Esc and Tab, are announced by their visible text.
    val description = labelRes?.let { stringResource(it) }
    var semanticsModifier: Modifier = Modifier
    if (description != null) {
        semanticsModifier = Modifier.semantics { contentDescription = description }
    }
    Button(
        onClick = onClick,
        modifier = Modifier.weight(1f).then(semanticsModifier),
        enabled = enabled,
        contentPadding = PaddingValues(vertical = 4.dp, horizontal = 0.dp)
    ) {
        Text(text = text, style = TerminalTextStyle, textAlign = TextAlign.Center)
    }
}

/**
 * Each key sends the raw bytes a terminal expects: ESC, a tab, ETX for Ctrl-C, EOT for Ctrl-D, and
 * ANSI cursor sequences (ESC [ D, A, B, C) for left, up, down and right.
 */
@Composable
fun SpecialKeyRow(enabled: Boolean, onKey: (String) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
        // Each click lambda is remembered against onKey, so the buttons keep stable handlers until
        // the parent passes a new callback.
        val onEsc = remember(onKey) { { onKey("\u001b") } }
        KeyLabelButton(text = "Esc", labelRes = null, enabled = enabled, onClick = onEsc)
        val onTab = remember(onKey) { { onKey("\t") } }
        KeyLabelButton(text = "Tab", labelRes = null, enabled = enabled, onClick = onTab)
        val onCtrlC = remember(onKey) { { onKey("\u0003") } }
        KeyLabelButton(text = "^C", labelRes = R.string.ctrl_c, enabled = enabled, onClick = onCtrlC)
        val onCtrlD = remember(onKey) { { onKey("\u0004") } }
        KeyLabelButton(text = "^D", labelRes = R.string.ctrl_d, enabled = enabled, onClick = onCtrlD)
        val onLeft = remember(onKey) { { onKey("\u001b[D") } }
        KeyLabelButton(text = "←", labelRes = R.string.arrow_left, enabled = enabled, onClick = onLeft)
        val onUp = remember(onKey) { { onKey("\u001b[A") } }
        KeyLabelButton(text = "↑", labelRes = R.string.arrow_up, enabled = enabled, onClick = onUp)
        val onDown = remember(onKey) { { onKey("\u001b[B") } }
        KeyLabelButton(text = "↓", labelRes = R.string.arrow_down, enabled = enabled, onClick = onDown)
        val onRight = remember(onKey) { { onKey("\u001b[C") } }
        KeyLabelButton(text = "→", labelRes = R.string.arrow_right, enabled = enabled, onClick = onRight)
    }
}

@Composable
fun SessionPanel(
    state: TerminalUiState,
    onOpen: (Int, Int) -> Unit,
    onInputChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onKey: (String) -> Unit,
    onRestart: () -> Unit,
    onClear: () -> Unit,
    onOpenServer: (TerminalServer) -> Unit
) {
    // Both the special keys and the command field are enabled only while the session is RUNNING.
    val isRunning = state.status == StatusKind.RUNNING
    // Whether the output follows new lines; re-enabled by any user action
    var autoScroll by remember { mutableStateOf(true) }

    Column(
        modifier = Modifier.fillMaxSize().background(ColorTerminalBg1).statusBarsPadding().imePadding()
    ) {
        // Clearing, sending a key and submitting a command all set autoScroll back to true, so the
        // view jumps to the newest output after any of them.
        val onClearOutput = remember(onClear) { { onClear(); autoScroll = true } }
        SessionStatusText(state = state, onRestart = onRestart, onClearOutput = onClearOutput)

        ServerList(servers = state.servers, onOpenServer = onOpenServer)

        // Not keyed on anything, because it only writes the local autoScroll state.
        val onAutoScrollChange = remember { { value: Boolean -> autoScroll = value } }
        // weight(1f) lets the output card take all height left over by the fixed rows above and
        // below it.
        SessionCard(
            state = state,
            autoScroll = autoScroll,
            onAutoScrollChange = onAutoScrollChange,
            onOpen = onOpen,
            modifier = Modifier.weight(1f)
        )

        val onSendKey = remember(onKey) { { key: String -> onKey(key); autoScroll = true } }
        SpecialKeyRow(enabled = isRunning, onKey = onSendKey)

        val onSubmitCommand = remember(onSubmit) { { onSubmit(); autoScroll = true } }
        KeyButton(
            text = state.currentInput,
            enabled = isRunning,
            onTextChange = onInputChange,
            onSend = onSubmitCommand
        )
    }
}

@Composable
fun ServerList(
    servers: List<TerminalServer>,
    onOpenServer: (TerminalServer) -> Unit
) {
    // With no servers, nothing is emitted, so the strip takes no space.
    if (servers.isEmpty()) return

    Row(
        modifier = Modifier.fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = KeyPadding, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        servers.forEach { server ->
            val onClick = remember(onOpenServer, server) { { onOpenServer(server) } }
            ServerItem(item = server, onOpenServer = onClick)
        }
    }
}

@Composable
fun ServerItem(
    item: TerminalServer,
    onOpenServer: () -> Unit
) {
    val isRunning = item.status == ServerStatus.RUNNING
    val cardContentColor = if (isRunning) ColorTerminalBg2 else Color.White.copy(alpha = 0.5f)
    val titleRes = if (isRunning) R.string.server_running else R.string.server_stopped
    // The status title doubles as the accessibility description of the whole item through the
    // merged semantics below.
    val title = stringResource(titleRes, item.id)
    val shape = RoundedCornerShape(16.dp)
    // Only running servers are clickable; stopped ones show a hint instead.
    val clickModifier = if (isRunning) {
        Modifier.clickable(role = Role.Button, onClick = onOpenServer)
    } else {
        Modifier
    }

    // clip comes before border and clickable, so the ripple and the border both follow the rounded
    // shape.
    Row(
        modifier = Modifier
            .testTag("terminal-server-${item.id}")
            .minimumInteractiveComponentSize()
            .heightIn(min = 32.dp)
            .clip(shape)
            .border(1.dp, cardContentColor, shape)
            .then(clickModifier)
            .semantics(mergeDescendants = true) { contentDescription = title }
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.size(8.dp).background(cardContentColor, CircleShape))
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = ":${item.id}",
            color = cardContentColor,
            style = TerminalTextStyle.copy(textDirection = TextDirection.Ltr)
        )
        if (!isRunning) {
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = stringResource(R.string.server_hint), color = cardContentColor, style = TerminalTextStyle)
        }
    }
}

@Composable
fun SessionCard(
    state: TerminalUiState,
    autoScroll: Boolean,
    onAutoScrollChange: (Boolean) -> Unit,
    onOpen: (Int, Int) -> Unit,
    modifier: Modifier
) {
    val listState = rememberLazyListState()
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Size of one monospace cell, used to derive the terminal's columns and rows
    val charSize = remember(density) { textMeasurer.measure("M", TerminalTextStyle).size }

    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // Pixel size divided by glyph size, rounded down; e.g. 1080 px wide with 22 px glyphs
        // gives 49 columns. coerceAtLeast(1) avoids dividing by zero if the measured glyph size is
        // 0.
        val columns = with(density) { maxWidth.roundToPx() } / charSize.width.coerceAtLeast(1)
        val rows = with(density) { maxHeight.roundToPx() } / charSize.height.coerceAtLeast(1)
        // Runs again whenever the grid changes, e.g. when the keyboard opens, imePadding shrinks
        // maxHeight and rows drops, so onOpen receives the new size.
        LaunchedEffect(columns, rows) { onOpen(columns, rows) }
        // Keyed on the line count and the flag: a new line, or autoScroll turning back on, scrolls
        // to the last line, but only while autoScroll is true.
        LaunchedEffect(state.lines.size, autoScroll) {
            if (autoScroll && state.lines.isNotEmpty()) listState.scrollToItem(state.lines.lastIndex)
        }
        // When a scroll ends, autoScroll is on only if the list is at its bottom, so scrolling up
        // pauses following and scrolling back down resumes it. This also runs on first
        // composition; an empty list cannot scroll forward, so the flag starts out true.
        LaunchedEffect(listState.isScrollInProgress) {
            if (!listState.isScrollInProgress) onAutoScrollChange(!listState.canScrollForward)
        }
        LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
            items(state.lines) { line ->
                Text(text = line.text, color = ColorTerminalText1, style = TerminalTextStyle)
            }
        }
    }
}

@Composable
fun SessionStatusText(
    state: TerminalUiState,
    onRestart: () -> Unit,
    onClearOutput: () -> Unit
) {
    // A null label, used while RUNNING, is shown as empty text.
    val label = when (state.status) {
        StatusKind.RUNNING -> null
        // A missing exit code is shown as 0.
        StatusKind.EXITED -> stringResource(R.string.exited, state.exitCode ?: 0)
        StatusKind.FAILED -> when (state.failureKind) {
            FailureKind.NOT_INSTALLED -> stringResource(2131756279)
            // listOfNotNull drops a null detail, so the label is either the failure text alone or
            // the failure text plus the detail, separated by a space.
            FailureKind.ERROR, null ->
                listOfNotNull(stringResource(R.string.failed), state.failureDetail).joinToString(" ")
        }
        else -> stringResource(R.string.starting)
    }
    val status = state.status
    val isFinished = status == StatusKind.EXITED || status == StatusKind.FAILED
    val statusColor = if (status == StatusKind.FAILED) ColorTerminalText2 else ColorTerminalText3

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = KeyPadding, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label ?: "",
            modifier = Modifier.weight(1f),
            color = statusColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
            style = TerminalTextStyle
        )
        // Restart is offered only after the session has exited or failed; clear is always
        // available.
        if (isFinished) {
            Button(onClick = onRestart) {
                Icon(imageVector = Icons.Filled.Refresh, contentDescription = null)
            }
        }
        IconButton(onClick = onClearOutput) {
            Icon(imageVector = Icons.Filled.Delete, contentDescription = null)
        }
    }
}
