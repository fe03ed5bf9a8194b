package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * What the composer sends. Only [text] is required; null ids leave the server's defaults. [parts]
 * are extra prompt parts sent as they are after the text; [attachments] become file parts.
 */
data class PromptRequest(
    val text: String,
    val providerId: String? = null,
    val modelId: String? = null,
    val agentId: String? = null,
    val variant: String? = null,
    val parts: List<JsonObject> = emptyList(),
    val reasoningVariant: String? = null,
    val serviceTier: String? = null,
    val attachments: List<PromptAttachment> = emptyList(),
)

/**
 * A file sent with a prompt; [url] is usually a `data:` URL. A file of the workspace has its
 * [workspacePath] instead: it is named in the prompt text rather than uploaded.
 */
@Serializable
data class PromptAttachment(
    val filename: String,
    val mime: String,
    val url: String,
    val workspacePath: String? = null,
)
