package app.webview

/**
 * Who drives the guest browser: the agent through its browser tool, the agent waiting for the user
 * to pick a file it asked for, or the user after taking over from the agent.
 */
enum class AgentMode { AGENT, AGENT_HANDOFF, USER_TAKEOVER }
