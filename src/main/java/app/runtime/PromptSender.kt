/*
 * Resolves the model, reasoning effort and service tier for a prompt, then sends it through engine
 * under the given session id. A model that cannot be found triggers a catalog load, as long as
 * initialized is still false.
 */
package app.runtime

import com.dalvaro.andcode.core.api.PromptRequest

internal suspend fun CodexProvider.PromptSender(
  request: PromptRequest,
  sessionId: String,
) {
  val modelId = request.modelId?.takeUnless { value -> value.isBlank() }
  val effectiveModelId = modelId ?: defaultModelId
  var model = effectiveModelId?.let { id -> models.get(id) }
  // initialized is set only when the model/list request succeeds. A failure is swallowed and the
  // load is tried again on the next prompt.
  if (model == null && !initialized) {
    runCatching {
      applyModelCatalog(
        engine.request(
          null,
          "model/list",
        ),
      )
    }.onSuccess {
      initialized = true
    }
    model = (modelId ?: this.defaultModelId)?.let { id -> models.get(id) }
  }
  val variant = request.variant.takeUnless { value -> value.isNullOrBlank() }
      ?: model?.defaultEffort?.takeIf { value -> value.isNotBlank() }
  val serviceTier = request.serviceTier.takeUnless { value -> value.isNullOrBlank() }
      ?: model?.defaultTier?.takeIf { value -> value.isNotBlank() }
      ?: "default"
  // Passes the request's own modelId, possibly null, not the default used for the lookup.
  engine.sendPrompt(
    path = sessionId,
    text = request.text,
    modelId = modelId,
    reasoningEffort = variant,
    serviceTier = serviceTier,
    attachments = request.attachments,
  )
}
