/*
 * Runs one of several unrelated actions on target, picked by kind, after casting target to the
 * type that branch needs. A kind paired with a target of the wrong type fails with
 * ClassCastException. Side-effect branches return Unit and the others return their value; any kind
 * outside 0 to 9 treats target as Updating.
 */
package app.voice

import android.app.Service
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.agent.status.ConnectionManager
import app.agent.status.Installing
import app.agent.status.Updating
import app.runtime.LocalOpenCodeServer
import app.settings3.FocusHost
import app.settings3.SessionController
import app.settings3.TokenVerifyJob
import app.ui.ChatMessage
import app.ui.DismissHandler
import app.session4.LambdaDispatcher
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

/** Several small callbacks in one class; [kind] selects the one that runs against [target]. */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
class SwitchAction(val kind: Int, val target: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // trySend does not suspend, and its result is ignored.
            @Suppress("UNCHECKED_CAST")
            (target as ProducerScope<SpeechState>).trySend(SpeechStateSpeaking)
            Unit
        }
        1 -> {
            // An open polymorphic descriptor is filled in by LambdaDispatcher(3, serializer) and
            // passed with the base class to a4.b_2.
            val serializer = target as PolymorphicSerializer<*>
            // Polymorphic descriptor bound to the serializer's base class
            a4.b_2(
                buildSerialDescriptor(
                    "kotlinx.serialization.Polymorphic",
                    PolymorphicKind.OPEN,
                    builder = LambdaDispatcher(3, serializer),
                ),
                serializer.baseClass,
            )
        }
        2 -> {
            val handler = target as DismissHandler
            // onDismiss runs before the controller is hidden.
            handler.onDismiss()
            handler.controller.hide()
            Unit
        }
        // Progress is clamped to the range 0 to 1, so 1.3 becomes 1.0 and -0.2 becomes 0.0.
        3 -> (target as Installing).progress.coerceIn(0.0f, 1.0f)
        // Hash of the descriptor together with its type parameters
        4 -> (target as a4.h_2).let { c4.Q_2.e(it, it.k) }
        5 -> FocusHost(target as ConnectionManager)
        6 -> mutableStateOf((target as ChatMessage).text)
        // A null target or a missing process gives false.
        7 -> (target as LocalOpenCodeServer?)?.process?.isAlive == true
        8 -> {
            val service = target as LocalRuntimeService
            // The foreground notification is removed before the service stops itself.
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
            service.stopSelf()
            Unit
        }
        9 -> {
            val controller = target as SessionController
            // The job runs in the controller's viewModelScope, so this returns at once and the job
            // lives only as long as that scope.
            controller.viewModelScope.launch { TokenVerifyJob(controller)() }
            Unit
        }
        else -> (target as Updating).progress.coerceIn(0.0f, 1.0f)
    }
}
