/*
 * Draws one of three composable contents chosen by an integer tag: a single highlighted code line,
 * the Claude settings screen, or the Antigravity settings screen. The four constructor slots are
 * untyped, and each branch casts them to what it needs, so callers must pass values that match the
 * tag. The code-line branch colours tokens from a shared regex, overlays search matches, and wraps
 * only when an expanded flag is set. The settings branches remember navigation callbacks and pass
 * them, with the action bundle, to the screen.
 */
package app.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import app.assistant.actions.AntigravitySettingsActions
import app.assistant.actions.ClaudeSettingsActions
import app.assistant.actions.SettingsNavAction
import app.chat.StringRes
import app.navigation.AppNavigation
import app.runtime.AntigravityControllerState
import app.runtime.ClaudeCodeUiState as ClaudeState
import app.theme.SyntaxTheme
import app.theme.codeFontFamily

/**
 * Holds four untyped values whose meaning depends on params; a mismatched cast throws
 * ClassCastException at composition time.
 */
class ScreenContentLambda(
    private val context: Any?,
    private val codeValue: Any?,
    private val searchValue: Any?,
    private val onOpenPath: Any?,
    private val params: Int,
) {
    @Composable
    operator fun invoke(
        scope: Any?,
        argument: Any?,
    ) {
        when (params) {
            0 -> {
                // With params 0, context is the list of lines and argument is the row index, so an
                // out-of-range index throws.
                val line = (context as List<String>)[argument as Int]
                val theme = codeValue as SyntaxTheme
                val searchQuery = (searchValue as State<String>).value
                val expanded = onOpenPath as State<Boolean>
                val spanned = AnnotatedString.Builder()
                // Very long lines are shown without syntax colouring
                if (line.length <= 2000) {
                    // position marks the first character not yet appended, so text between matches
                    // is copied unstyled.
                    var position = 0
                    for (match in syntaxTokenRegex.findAll(line)) {
                        if (match.range.first > position) {
                            spanned.append(line.substring(position, match.range.first))
                        }
                        val groups = match.groups
                        // The first non-null capture group picks the colour; a match with none of
                        // groups 1 to 3 uses the default token colour.
                        val style = when {
                            groups[1] != null -> SpanStyle(color = theme.primaryTokenColor)
                            groups[2] != null -> SpanStyle(color = theme.secondaryTokenColor)
                            groups[3] != null -> SpanStyle(color = theme.tertiaryTokenColor)
                            else -> SpanStyle(color = theme.defaultTokenColor)
                        }
                        spanned.withStyle(style) {
                            append(match.value)
                        }
                        // If a match covers indices 0..2, position becomes 3, and the unstyled gap
                        // before the next match starts there.
                        position = match.range.last + 1
                    }
                    // Appends any tail after the last match, so the built text always holds the
                    // whole line.
                    if (position < line.length) {
                        spanned.append(line.substring(position))
                    }
                } else {
                    spanned.append(line)
                }
                if (searchQuery.isNotEmpty()) {
                    // Long lines get at most 2000 search highlights
                    val maxHighlights = if (line.length <= 2000) Int.MAX_VALUE else 2000
                    // Search is case-sensitive and steps past each hit, so matches never overlap:
                    // for "aaaa" and query "aa", hits start at 0 and 2, then indexOf returns -1
                    // and the loop ends.
                    var start = line.indexOf(searchQuery)
                    var count = 0
                    while (start >= 0 && count < maxHighlights) {
                        // Search styles are added after the token spans and cover only the matched
                        // range.
                        spanned.addStyle(
                            SpanStyle(color = searchHighlightColor, background = searchHighlightBackground),
                            start,
                            start + searchQuery.length
                        )
                        count++
                        start = line.indexOf(searchQuery, start + searchQuery.length)
                    }
                }
                // When collapsed, the line is clipped to one unwrapped line; reading
                // expanded.value here makes the Text recompose when the flag flips.
                Text(
                    text = spanned.toAnnotatedString(),
                    color = diffTextColor,
                    fontSize = 12.sp,
                    fontFamily = codeFontFamily,
                    lineHeight = 18.sp,
                    softWrap = expanded.value,
                    maxLines = if (expanded.value) Int.MAX_VALUE else 1,
                )
            }

            1 -> {
                val claudeState = (context as () -> ClaudeState).invoke()
                val claudeSettingsActions = codeValue as ClaudeSettingsActions
                val navController = searchValue as NavHostController
                // remember keyed on navController keeps the same callback object across
                // recompositions until the controller changes.
                val userInvoker: () -> Unit = remember(navController) {
                    SettingsNavAction(navController, 15)
                }
                val modeChangeHandler: () -> Unit = remember(navController) {
                    SettingsNavAction(navController, 16)
                }
                val appContext = onOpenPath as Context
                // The String callback is rebuilt only when the Context instance changes.
                val contextAction: (String) -> Unit = remember(appContext) {
                    AppNavigation(appContext, 9)
                }
                val selectInvoker: () -> Unit = remember(navController) {
                    SettingsNavAction(navController, 17)
                }
                // All four trailing callbacks are passed positionally, so their order must match
                // the screen's parameter order.
                ClaudeSettingsScreen(
                    claudeState,
                    claudeSettingsActions.onInstall,
                    claudeSettingsActions.onUpdate,
                    claudeSettingsActions.onSelectPermissionMode,
                    claudeSettingsActions.onSignIn,
                    claudeSettingsActions.onSubmitCode,
                    claudeSettingsActions.onCancelSignIn,
                    claudeSettingsActions.onSignOut,
                    userInvoker,
                    modeChangeHandler,
                    contextAction,
                    selectInvoker
                )
            }

            else -> {
                // Any params value other than 0 or 1 falls here, so unknown tags render the
                // Antigravity screen.
                val antigravityState =
                    (context as () -> AntigravityControllerState).invoke()
                val antigravitySettingsActions =
                    codeValue as AntigravitySettingsActions
                val navController2 = searchValue as NavHostController
                val userInvoker2: () -> Unit = remember(navController2) {
                    SettingsNavAction(navController2, 20)
                }
                val appContext2 = onOpenPath as Context
                val contextAction2: (String) -> Unit = remember(appContext2) {
                    AppNavigation(appContext2, 10)
                }
                val permissionModeInvoker: () -> Unit = remember(navController2) {
                    SettingsNavAction(navController2, 21)
                }
                AntigravitySettingsScreen(
                    antigravityState,
                    antigravitySettingsActions.onInstall,
                    antigravitySettingsActions.onUpdate,
                    antigravitySettingsActions.onSelectPermissionMode,
                    antigravitySettingsActions.onSignIn,
                    antigravitySettingsActions.onSubmitCode,
                    antigravitySettingsActions.onCancelSignIn,
                    antigravitySettingsActions.onSignOut,
                    userInvoker2,
                    contextAction2,
                    permissionModeInvoker
                )
            }
        }
    }
}
