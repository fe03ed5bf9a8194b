package app.webview

/**
 * What the guest browser is asked to do after an agent turn: [Open] a page, show a [Preview] of a
 * local file or dev server, or take a [Handoff] from the agent through its status file.
 */
internal sealed interface WebViewAction
