package app.coroutines

import app.runtime.CodexClient
import app.session3.ChatStateCollector
import com.dalvaro.andcode.AndCodeApplication
import kotlin.jvm.internal.Ref

/**
 * Feeds chat updates to a client's state collector; never returns normally.
 */
class ClientBootstrapTask(
    val application: AndCodeApplication,
    val config: CodexClient
) {
    suspend operator fun invoke(): Nothing {
        // One holder is shared by the collector across every update of this collection.
        val context: Ref.ObjectRef<Any?> = Ref.ObjectRef()
        // collect returns Nothing here, so this ends only by cancellation or an exception.
        application.chatService().events.updates.collect(ChatStateCollector(config, application, context, 2))
    }
}
