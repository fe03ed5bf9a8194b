/*
 * Each public constructor sets kind and packs its arguments into the same untyped fields, and
 * invoke casts them back for that kind, so a field's name fits its content only for kind 1.
 * Turning the wake word on checks audio permission, then overlay permission, then whether the
 * model is installed, and only then starts the service. Turning it off always stops the service.
 */
package app.settings3

import O.b5
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.chat.ComposeContentLambda
import app.install.InstalledState
import app.voice.SpeechUiContent
import com.dalvaro.andcode.feature.wakeword.WakeWordService
import kotlinx.coroutines.CoroutineScope

/** kind 0はLazyColumnの項目を組み立て、kind 1はウェイクワードのオン/オフを切り替える。 */
class WakeWordScreenContent private constructor(
    private val kind: Int,
    private val permissionCheck: Any?,
    private val onDenied: Any?,
    private val overlayCheck: Any?,
    private val context: Any?,
    private val onFailure: Any?,
    private val controller: Any?,
    private val stateHolder: Any?,
) : (Any?) -> Unit {

    /**
     * For kind 0 the fields hold: state in permissionCheck, title in onDenied, label in
     * overlayCheck, footer in context, onChange in onFailure, scope in controller and hostState in
     * stateHolder.
     */
    constructor(
        state: MutableState<String>,
        title: String,
        onChange: (String) -> Unit,
        scope: CoroutineScope,
        label: String,
        hostState: b5,
        footer: String,
    ) : this(0, state, title, label, footer, onChange, scope, hostState)

    constructor(
        hasAudioPermission: () -> Boolean,
        requestAudioPermission: () -> Unit,
        hasOverlayPermission: () -> Boolean,
        context: Context,
        openOverlaySettings: () -> Unit,
        controller: SessionController,
        state: MutableState<Settings3State>,
    ) : this(
        1,
        hasAudioPermission,
        requestAudioPermission,
        hasOverlayPermission,
        context,
        openOverlaySettings,
        controller,
        state,
    )

    /**
     * The casts are unchecked. An argument of the wrong type for the kind, such as a non-Boolean
     * for kind 1, throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        if (kind == 0) {
            val scope = p1 as LazyListScope
            // Items are added in screen order: header, state content, input section, then footer.
            scope.item(content = ScreenSingletons.header)
            val state = permissionCheck as MutableState<String>
            scope.item { ComposeContentLambda(state, 3)(this) }
            val hostState = stateHolder as b5
            val coroutineScope = controller as CoroutineScope
            val title = onDenied as String
            val onChange = onFailure as (String) -> Unit
            val label = overlayCheck as String
            scope.item { InputSectionContent(title, onChange, state, coroutineScope, label, hostState)(this) }
            val footer = context as String
            scope.item { SpeechUiContent(footer, 4)(this) }
            return
        }
        val z = p1 as Boolean
        val context2 = context as Context
        val sessionController = controller as SessionController
        if (z) {
            // Without audio permission, onDenied runs and nothing else happens on this call.
            val hasAudio = (permissionCheck as () -> Boolean).invoke()
            if (!hasAudio) {
                (onDenied as () -> Unit).invoke()
            } else {
                val hasOverlay = (overlayCheck as () -> Boolean).invoke()
                // hasAudio is already true on this path, so the overlay check alone decides.
                if (hasAudio && hasOverlay) {
                    val state0 = stateHolder as State<Settings3State>
                    val s0 = state0.value
                    // A model id missing from modelStates yields null, so it also takes the
                    // download path.
                    if (s0.modelStates[s0.selectedModelId] != InstalledState) {
                        Toast.makeText(context2, 2131756390, 1).show()
                        sessionController.downloadModel(s0.selectedModelId)
                    } else {
                        // The flag is set first and is set back to false if ServiceStarter.start
                        // returns false, so it does not stay on without a running service.
                        sessionController.setWakeWordEnabled(true)
                        if (!ServiceStarter.start(context2, s0.selectedModelId)) {
                            sessionController.setWakeWordEnabled(false)
                            Toast.makeText(context2, 2131756405, 0).show()
                        }
                    }
                } else {
                    // onFailure holds openOverlaySettings, so this opens the overlay permission
                    // settings.
                    Toast.makeText(context2, 2131756400, 1).show()
                    (onFailure as () -> Unit).invoke()
                }
            }
        } else {
            // Turning off skips all permission checks and stops WakeWordService even if it is not
            // running.
            sessionController.setWakeWordEnabled(false)
            context2.stopService(Intent(context2, WakeWordService::class.java))
        }
    }
}
