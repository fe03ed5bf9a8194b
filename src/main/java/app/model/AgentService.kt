package app.model

import app.agent.status.AgentId

/** The agent runtimes the setup installs into the local environment. */
typealias AgentService = AgentId
