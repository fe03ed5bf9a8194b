package app.agent.status

/** The backend an agent's setup screen (MCP servers, sign-in) works on. */
typealias RuntimeTarget = AssistantRepository

/** The connections, looked up per agent by the setup screens. */
typealias RuntimeRegistry = ConnectionManager

/** The connection a chat screen works on. */
typealias ServerConnection = SessionClient
