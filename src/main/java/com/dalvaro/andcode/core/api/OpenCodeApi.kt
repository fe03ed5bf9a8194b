/*
 * Declares the client contract for the server: a health check, an event stream, and suspend calls
 * for sessions, messages, prompts, commands, permissions, questions, MCP servers, version control,
 * files, search, config, projects and provider authentication. Many calls take a directory string
 * that scopes the request, and where that parameter is nullable, null is allowed.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Every member except events suspends; events returns a Flow of OpenCodeEvent values that the caller
 * collects.
 */
interface OpenCodeApi {
    suspend fun health(): OpenCodeHealth

    /**
     * This is not a suspend function, so it can be called anywhere, but the returned Flow still
     * has to be collected from a coroutine.
     */
    fun events(): Flow<OpenCodeEvent>

    suspend fun providers(): ProviderCatalog
    /**
     * Returns the config as an untyped JsonElement, so callers read its fields themselves;
     * updateConfig sends a partial JsonObject and likewise returns untyped JSON.
     */
    suspend fun config(): JsonElement

    // Sessions
    suspend fun sessions(directory: String): List<OpenCodeSession>
    suspend fun session(sessionId: String): OpenCodeSession
    suspend fun createSession(directory: String, title: String? = null): OpenCodeSession
    suspend fun deleteSession(sessionId: String, directory: String): Boolean
    /**
     * directory is required for delete and archive but optional here and for sessionTodo, where it
     * defaults to null.
     */
    suspend fun renameSession(sessionId: String, title: String, directory: String? = null): OpenCodeSession
    suspend fun summarizeSession(sessionId: String, providerID: String, modelID: String): Boolean
    suspend fun sessionTodo(sessionId: String, directory: String? = null): List<OpenCodeTodo>

    // Session archive
    suspend fun archiveSession(sessionId: String, directory: String): OpenCodeSession

    // Messages
    suspend fun messages(sessionId: String): List<OpenCodeMessage>
    /**
     * No directory is passed here, unlike deleteSession; the Boolean reports the outcome.
     */
    suspend fun deleteMessage(sessionId: String, messageId: String): Boolean

    // Async prompt
    suspend fun promptAsync(sessionId: String, request: PromptRequest)

    // Abort
    suspend fun abortSession(sessionId: String): Boolean

    // Commands and skills
    suspend fun commands(): List<OpenCodeCommand>
    suspend fun skills(): List<OpenCodeSkill>
    /**
     * arguments defaults to an empty string, not null, while model, agent and variant stay null
     * unless given.
     */
    suspend fun executeCommand(sessionId: String, command: String, arguments: String = "", model: String? = null, agent: String? = null, variant: String? = null)

    // Permissions
    suspend fun respondPermission(sessionId: String, permissionId: String, response: String, remember: Boolean = false): Boolean

    // Questions
    suspend fun pendingQuestions(directory: String? = null): List<QuestionRequest>
    /**
     * answers nests lists of strings, so more than one string can be given within each inner list.
     */
    suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String? = null): Boolean
    suspend fun rejectQuestion(requestId: String, directory: String? = null): Boolean

    // MCP
    suspend fun mcpServers(): List<McpServer>
    /**
     * Takes the server definition as raw JSON and returns an auth status keyed by a String name.
     */
    suspend fun addMcpServer(server: JsonObject): Map<String, McpAuthStatus>
    suspend fun connectMcpServer(serverName: String): Boolean
    suspend fun disconnectMcpServer(serverName: String): Boolean
    suspend fun mcpAuth(serverName: String): McpAuthStart?
    suspend fun mcpAuthCallback(serverName: String, code: String?): McpAuthStatus?
    suspend fun removeMcpAuth(serverName: String): Boolean

    // VCS
    suspend fun vcsStatus(directory: String?): List<OpenCodeFileStatus>
    /**
     * directory has no default in these calls, so every caller passes it explicitly, even when it
     * is null.
     */
    suspend fun vcsInfo(directory: String?): OpenCodeVcsInfo
    suspend fun fileContent(path: String, directory: String?): OpenCodeFileContent
    suspend fun fileStatus(directory: String?): List<OpenCodeFileStatus>
    /**
     * mode defaults to the string git, and contextLines stays null unless the caller sets it.
     */
    suspend fun vcsDiff(directory: String?, mode: String = "git", contextLines: Int? = null): List<OpenCodeVcsFileDiff>
    suspend fun sessionDiff(sessionId: String, directory: String? = null, messageId: String? = null): List<OpenCodeSessionDiff>

    // Search / files / agents / config / project
    suspend fun searchText(pattern: String, directory: String?): List<OpenCodeSearchMatch>
    /**
     * dirs, type and limit are optional filters left null unless given, and the result is plain
     * path strings.
     */
    suspend fun findFiles(query: String, directory: String?, dirs: Boolean? = null, type: String? = null, limit: Int? = null): List<String>
    suspend fun files(path: String?, directory: String?): List<OpenCodeFileNode>
    suspend fun agents(): List<OpenCodeAgent>
    suspend fun updateConfig(patch: JsonObject): JsonElement
    suspend fun pathInfo(directory: String? = null): OpenCodePathInfo
    suspend fun currentProject(directory: String? = null): OpenCodeProject
    suspend fun projects(directory: String? = null): List<OpenCodeProject>

    // Provider auth
    suspend fun providerAuthMethods(): Map<String, List<ProviderAuthMethod>>
    suspend fun configProviders(): List<ConfiguredProvider>
    /**
     * method is an Int and inputs defaults to an empty map; the caller must handle a null result.
     */
    suspend fun authorizeProvider(providerId: String, method: Int, inputs: Map<String, String> = emptyMap()): ProviderAuthAuthorization?
    suspend fun completeProviderOAuth(providerId: String, method: Int, code: String?): Boolean
    /** `key` is the API key string. */
    suspend fun setProviderApiKey(providerId: String, key: String, metadata: Map<String, String> = emptyMap()): Boolean
    suspend fun removeProviderAuth(providerId: String): Boolean
}
