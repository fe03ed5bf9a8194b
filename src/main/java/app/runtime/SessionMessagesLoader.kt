/*
 * Copies one session's message list under the message store's lock, then looks up the session
 * record. If there is no record or no recorded model, the copy is returned as it is.
 */
package app.runtime

import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeModelReference

/**
 * Antigravity のセッションのメッセージを読み込む。
 *
 * `info.model` が null の assistant メッセージには、セッションに記録された model を
 * 補完してから返す。
 */
internal suspend fun AntigravityBackend.loadSessionMessages(
    sessionId: String,
): List<OpenCodeMessage> {
    // The list is copied inside the lock, so the mapping below works on a stable snapshot even if
    // the store changes afterwards.
    val loaded = synchronized(store.messageStore) {
        store.messageStore.conversations[sessionId].orEmpty().toList()
    }
    val resolvedModel = store.records[sessionId]?.model ?: return loaded
    // The provider id is always "antigravity", so a recorded model "m" becomes provider
    // antigravity with model m.
    val scopedModel = OpenCodeModelReference(
        providerId = "antigravity",
        modelId = resolvedModel,
    )

    return loaded.map { message ->
        if (message.info.role == "assistant" && message.info.model == null) {
            // Each matching message is replaced by a copy, so the stored conversation keeps its
            // null model.
            message.copy(info = message.info.copy(model = scopedModel))
        } else {
            message
        }
    }
}
