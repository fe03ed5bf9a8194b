/*
 * Supplies the row-level pieces settings screens are built from: section cards, dividers,
 * clickable rows, switch rows, an error message with a button, subtitles and an animated voice
 * level indicator. Several composables have a non-composable twin that takes a Composer and a
 * changed flag. Each twin forwards through composer.call to the composable version and ignores
 * changed. The three setters at the end only write a flag into a MutableState.
 */
@file:JvmMultifileClass
@file:JvmName("AppScreensKt")

package app.settings3

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** A titled settings section: the title above a rounded surface holding [content]. */
@Composable
fun renderSectionTitle(title: String, content: @Composable () -> Any?) {
    // Outer padding gives each section 16dp side margins; the title is inset a further 4dp from
    // the card's edge.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
        )
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceContainer,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // content may return a value, but it is ignored; only what content emits is drawn.
            Column { content() }
        }
    }
}

/** The divider drawn between rows of a section. */
@Composable
fun renderDivider() {
    // Inset 16dp on both sides, the same horizontal padding the rows use, so the line stops short
    // of the card's edges.
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}

/** [renderDivider] for callers that pass the changed flags first. */
fun renderDivider(changed: Int, composer: Composer) = composer.call { renderDivider() }

/** A clickable row: icon, title, optional detail line and optional trailing content. */
@Composable
fun renderSettingRow(
    icon: ImageVector,
    title: String,
    detail: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the tap target and ripple cover the padded area, not only
    // the text.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, so screen readers announce only the row's text.
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        // weight(1f) takes the leftover width, which pushes any trailing content to the end edge.
        Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (detail != null) {
                Text(detail, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        if (trailing != null) trailing()
    }
}

/** A row with a switch; tapping anywhere on the row flips it. */
@Composable
fun renderToggleRow(
    icon: ImageVector,
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    subtitle: String? = null,
) {
    // A row tap sends the negation of checked, for example true sends false. The row never changes
    // checked itself, so it flips only when the caller passes the new value back.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onCheckedChange(!checked) }.padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Column(modifier = Modifier.weight(1f).padding(horizontal = 16.dp)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (subtitle != null) {
                Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // The switch calls the same callback with its own requested value, so a tap on the switch
        // and a tap on the row agree.
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/** A message in the error colour with an action button under it whose label is [content]. */
@Composable
fun renderActionButton(content: @Composable () -> Any?, message: String, onDismiss: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(message, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
        // Tapping the button runs onDismiss; content only supplies its label.
        TextButton(onClick = onDismiss) { content() }
    }
}

/** [renderActionButton] in the argument order of its restart lambda. */
fun renderActionButton(changed: Int, onDismiss: () -> Unit, composer: Composer, content: @Composable () -> Any?, message: String) =
    composer.call { renderActionButton(content, message, onDismiss) }

/** An outlined button labelled by the string resource [labelRes]. */
@Composable
fun renderRetryButton(labelRes: Int, onRetry: () -> Unit) {
    OutlinedButton(onClick = onRetry) { Text(stringResource(labelRes)) }
}

/** A secondary line of text, dimmed while [enabled] is false. */
@Composable
fun renderSubtitle(text: String, enabled: Boolean) {
    // When disabled the colour drops to 38% alpha; when enabled it stays at full opacity.
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = if (enabled) 1f else 0.38f),
    )
}

/** Five bars that pulse while [active] (listening) and rest low otherwise. */
@Composable
fun showVoiceLevelBars(modifier: Modifier, active: Boolean) {
    // One infinite transition drives all five bars, and each bar adds its own animation to it
    // while active.
    val transition = rememberInfiniteTransition(label = "voiceLevel")
    Row(modifier = modifier.height(24.dp), horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
        for (index in 0 until 5) {
            // animateFloat runs only while active, so turning active off drops the bar animations
            // and every bar falls to the resting 0.2.
            val level = if (active) {
                // Durations grow by 90ms per bar, from 300ms for the first to 660ms for the fifth,
                // so the bars drift out of step. Reverse makes each bar swing from 0.2 to 1 and
                // back.
                transition.animateFloat(
                    initialValue = 0.2f,
                    targetValue = 1f,
                    animationSpec = infiniteRepeatable(tween(durationMillis = 300 + index * 90), RepeatMode.Reverse),
                    label = "bar$index",
                ).value
            } else {
                0.2f
            }
            // level is a fraction of the 24dp row height, so 0.2 gives a bar about 4.8dp tall.
            Spacer(
                modifier = Modifier.width(4.dp).fillMaxHeight(level)
                    .background(MaterialTheme.colorScheme.primary, RoundedCornerShape(2.dp)),
            )
        }
    }
}

/** [showVoiceLevelBars] in the argument order of its restart lambda. */
fun showVoiceLevelBars(changed: Int, composer: Composer, modifier: Modifier, active: Boolean) =
    composer.call { showVoiceLevelBars(modifier, active) }

/**
 * Each of these three setters writes open into the given state, and composables that read that
 * state see the new value.
 */
fun setThemePickerOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

fun setLanguagePickerOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

fun setPalettePickerOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}
