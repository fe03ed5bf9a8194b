package app.chat

/** A pull request found in the session, with the status fetched for it. */
typealias PullRequestStatusEntry = ChatPullRequest
