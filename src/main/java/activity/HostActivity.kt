package activity

import androidx.activity.ComponentActivity

/**
 * The app's activity base: a [ComponentActivity], so an activity built on it owns the lifecycle,
 * view-model store and saved-state registry that its Compose host view reads from the decor view.
 */
open class HostActivity : ComponentActivity()
