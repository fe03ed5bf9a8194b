package com.dalvaro.andcode.core.api

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Every member except events suspends; events returns a Flow of SseFrame values that the caller
 * collects.
 */
interface OpenCodeApi {
    suspend fun health(): HealthDto

    fun events(): Flow<SseFrame>

    suspend fun providers(): ProvidersResponseDto
    suspend fun config(): ConfigProjection

    // Sessions
    suspend fun sessions(directory: String? = null): List<SessionDto>
    suspend fun session(id: String): SessionDto
    suspend fun createSession(directory: String? = null, title: String? = null): SessionDto
    suspend fun deleteSession(id: String, directory: String? = null)
    suspend fun renameSession(id: String, title: String, directory: String? = null)
    suspend fun summarizeSession(id: String, providerID: String, modelID: String)
    suspend fun sessionTodo(id: String, directory: String? = null): JsonElement

    // Session archive
    suspend fun archiveSession(id: String, directory: String? = null)

    // Messages
    suspend fun messages(sessionId: String): List<MessageWithPartsDto>
    suspend fun deleteMessage(sessionId: String, messageId: String)

    // Async prompt
    suspend fun promptAsync(sessionId: String, body: PromptRequest)

    // Abort
    suspend fun abortSession(sessionId: String)

    // Commands and skills
    suspend fun commands(): List<OpenCodeCommand>
    suspend fun skills(): List<OpenCodeSkill>
    /**
     * arguments defaults to an empty string, not null, while model, agent and directory stay null
     * unless given.
     */
    suspend fun executeCommand(sessionId: String, command: String, arguments: String = "", model: String? = null, agent: String? = null, directory: String? = null)

    // Permissions
    suspend fun respondPermission(sessionId: String, permissionId: String, response: String, remember: Boolean = false)

    // Questions
    suspend fun pendingQuestions(directory: String? = null): List<OpenCodeQuestionRequest>
    suspend fun answerQuestion(requestId: String, answers: List<List<String>>, directory: String? = null)
    suspend fun rejectQuestion(requestId: String, directory: String? = null)

    // MCP
    suspend fun mcpServers(): List<McpServerDto>
    suspend fun addMcpServer(config: JsonObject): JsonElement
    suspend fun connectMcpServer(name: String)
    suspend fun disconnectMcpServer(name: String)
    suspend fun mcpAuth(name: String): JsonElement
    suspend fun mcpAuthCallback(name: String, code: String): JsonElement
    suspend fun removeMcpAuth(name: String)

    // VCS
    suspend fun vcsStatus(directory: String): VcsStatusDto
    suspend fun vcsInfo(directory: String): VcsInfoDto
    suspend fun fileContent(directory: String, path: String): FileContentDto
    suspend fun fileStatus(directory: String): List<FileStatusDto>
    /**
     * mode defaults to "git"; contextLines stays null unless the caller sets it.
     */
    suspend fun vcsDiff(directory: String, mode: String = "git", contextLines: Int? = null): JsonElement
    suspend fun sessionDiff(sessionId: String, messageId: String? = null, directory: String? = null): JsonElement

    // Search / files / agents / config / project
    suspend fun searchText(directory: String, pattern: String): JsonElement
    /**
     * dirs, type and limit are all optional and default to null.
     */
    suspend fun findFiles(directory: String, query: String, dirs: Boolean? = null, type: String? = null, limit: Int? = null): JsonElement
    suspend fun files(directory: String, path: String): JsonElement
    suspend fun agents(): List<OpenCodeAgent>
    suspend fun updateConfig(config: JsonObject): JsonElement
    suspend fun pathInfo(directory: String? = null): JsonElement
    suspend fun currentProject(directory: String? = null): JsonElement
    suspend fun projects(directory: String? = null): JsonElement

    // Provider auth
    suspend fun providerAuthMethods(): ProviderAuthMethodsResponse
    suspend fun configProviders(): OpenCodeConfigProvidersResponse
    /**
     * completeProviderOAuth takes the same providerID and Int method parameters; inputs defaults
     * to an empty map.
     */
    suspend fun authorizeProvider(providerID: String, method: Int, inputs: Map<String, String> = emptyMap()): ProviderAuthAuthorization
    suspend fun completeProviderOAuth(providerID: String, method: Int, code: String)
    /** `key` is the API key string. */
    suspend fun setProviderApiKey(providerID: String, key: String, inputs: Map<String, String> = emptyMap())
    suspend fun removeProviderAuth(providerID: String)
}
