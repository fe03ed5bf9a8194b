package app.session4

import app.agent.status.WorkspaceRef
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeSession

/** The catalog loads keep the server's own session, agent and workspace records. */
typealias SessionSnapshot = OpenCodeSession

typealias AgentSnapshot = OpenCodeAgent

typealias WorkspaceRoot = WorkspaceRef

/** The pull-request statuses the sessions mention, as the status fetch updates them. */
typealias PullRequestStatusCache = app.pullrequest.PullRequestStatusRepository
