package app.chat

import com.dalvaro.andcode.core.api.PullRequestRef
import com.dalvaro.andcode.core.api.PullRequestStatus

/** A pull request shown in chat, with its status if known. */
data class ChatPullRequest(
    val reference: PullRequestRef,
    val status: PullRequestStatus?
)
