/*
 * Value holding a workspace's id, name and path; collectWorkspaces sets id equal to path.
 */
package app.agent.status

data class WorkspaceRef(val id: String, val name: String, val path: String)
