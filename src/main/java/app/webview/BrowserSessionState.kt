package app.webview

/** Where the guest browser panel of a session stands: idle, collapsed to its bar, or open. */
sealed interface SessionState

/** Collapsed to the bar; [payload] is what the panel shows once it opens again. */
class CollapsedState(@JvmField val payload: Any?) : SessionState

/** Open, showing [payload]. */
class ActiveState(@JvmField val payload: Any?) : SessionState

/** No browser panel. */
object IdleState : SessionState
