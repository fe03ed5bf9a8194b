package app.chat

import app.agent.status.AssistantRepository

/** The patch whose diff is asked for: its part id, its files, and the session's directory. */
data class SessionRequest(
    val id: String,
    val files: List<String>,
    val target: String?,
)

/** Loads the diff of [patch] into the chat's patch view (see [SessionDiffLoader]): the server keys it by the turn's user message. */
internal suspend fun loadPatchDiff(
    viewModel: SessionViewModel,
    api: AssistantRepository,
    sessionId: String,
    directory: String?,
    patch: PatchPart,
) = SessionDiffLoader(viewModel, api, sessionId, viewModel.messageParents[patch.messageId] ?: patch.messageId, SessionRequest(patch.id, patch.files, directory)).invoke()
